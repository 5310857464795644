package com.fenvevo.merchant.reader.identitylib.helpers

import android.content.Context
import android.content.Intent
import com.fenvevo.android.logging.Log
import com.fenvevo.core.tmp.bridge.identity.ExpiredTokenHandler
import javax.inject.Inject

/** Sends the merchant back to the SDK's login screen, keeping the deep link to go on with after login. */
class ExpiredTokenCallback @Inject constructor(
    private val context: Context,
    private val loginIntentProvider: LoginIntentProvider,
) : ExpiredTokenHandler {
    override fun redirectToLogin(deepLink: String, logScreenName: String, logAfterAction: String) {
        Log.i("Redirecting to login from $logScreenName after $logAfterAction")
        context.startActivity(
            loginIntentProvider.getIntent(context).putExtra("dl", deepLink)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK),
        )
    }
}
