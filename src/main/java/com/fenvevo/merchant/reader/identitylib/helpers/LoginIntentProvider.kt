package com.fenvevo.merchant.reader.identitylib.helpers

import android.content.Context
import android.content.Intent
import com.fenvevo.merchant.reader.identitylib.ui.activities.LoginActivity
import javax.inject.Inject

/**
 * Builds the intents that open the SDK's login screen; with an access token the screen signs in with
 * it instead of asking for credentials.
 */
class LoginIntentProvider @Inject constructor(private val context: Context) {
    fun getIntent(context: Context): Intent = Intent(context, LoginActivity::class.java)

    fun getIntentForToken(context: Context, accessToken: String): Intent =
        getIntent(context).putExtra("access-token", accessToken)

    /** Opens the login screen afresh, over nothing, once the stored token was refused. */
    fun startForInvalidAuthToken() = context.startActivity(
        getIntent(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK),
    )
}
