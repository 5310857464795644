package com.fenvevo.merchant.reader.identitylib.helpers

import android.content.Context
import android.content.Intent
import com.fenvevo.merchant.reader.identitylib.ui.activities.LoginActivity
import javax.inject.Inject

/**
 * Builds the intents that open the SDK's login screen; with an access token the screen signs in with
 * it instead of asking for credentials.
 */
class LoginIntentProvider @Inject constructor() {
    fun getIntent(context: Context): Intent = Intent(context, LoginActivity::class.java)

    fun getIntentForToken(context: Context, accessToken: String): Intent =
        getIntent(context).putExtra("access-token", accessToken)
}
