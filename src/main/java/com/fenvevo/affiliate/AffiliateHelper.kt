package com.fenvevo.affiliate

import android.app.Activity

/**
 * Answers the affiliate (third-party app) that its call was cancelled.
 */
interface AffiliateHelper {
    fun cancelAffiliateCallAPILevelTooLow(activity: Activity)
    fun cancelAffiliateCallNotLoggedIn(activity: Activity, message: String)
}
