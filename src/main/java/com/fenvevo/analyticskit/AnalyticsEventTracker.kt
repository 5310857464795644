package com.fenvevo.analyticskit

import android.os.Bundle

/**
 * Sends analytics events to the analytics service (outside the app).
 */
interface AnalyticsEventTracker {
    fun trackEvent(eventName: String, params: Bundle?)
}
