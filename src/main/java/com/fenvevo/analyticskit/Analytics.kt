package com.fenvevo.analyticskit

import android.os.Bundle

/**
 * The analytics service (outside the app): events plus the user's id and properties.
 */
interface Analytics : AnalyticsEventTracker {
    fun setUserID(userId: String?)
    fun setUserProperty(name: String, value: String?)
    fun setSuperProperties(properties: Bundle)
}
