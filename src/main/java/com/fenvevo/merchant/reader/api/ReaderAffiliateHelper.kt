package com.fenvevo.merchant.reader.api

import android.app.Activity
import android.content.Intent
import com.fenvevo.affiliate.AffiliateHelper
import javax.inject.Inject

/**
 * Hands the outcome of an SDK screen back to the app that started it: the result code and
 * message go into the extras [SumUpAPI] defines, and the screen finishes.
 */
class ReaderAffiliateHelper @Inject constructor() : AffiliateHelper {

    override fun cancelAffiliateCallAPILevelTooLow(activity: Activity) =
        sendAffiliateResponse(activity, SumUpAPI.Response.ERROR_TRANSACTION_FAILED, "API level too low", false)

    override fun cancelAffiliateCallNotLoggedIn(activity: Activity, message: String) =
        sendAffiliateResponse(activity, SumUpAPI.Response.ERROR_NOT_LOGGED_IN, message, false)

    fun sendAffiliateResponse(activity: Activity, resultCode: Int, message: String, success: Boolean) {
        val data = Intent()
            .putExtra(SumUpAPI.Response.RESULT_CODE, resultCode)
            .putExtra(SumUpAPI.Response.MESSAGE, message)
        activity.setResult(if (success) Activity.RESULT_OK else Activity.RESULT_CANCELED, data)
        activity.finish()
    }
}
