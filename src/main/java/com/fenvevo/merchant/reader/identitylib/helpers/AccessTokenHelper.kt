package com.fenvevo.merchant.reader.identitylib.helpers

import com.fenvevo.core.tmp.bridge.identity.AccessTokenChecker
import com.fenvevo.identity.login.models.IdentityModel
import javax.inject.Inject

/** On resuming from the background: a signed-in merchant whose access token is gone is sent to log in again. */
class AccessTokenHelper @Inject constructor(
    private val identityModel: IdentityModel,
    private val expiredTokenCallback: ExpiredTokenCallback,
) : AccessTokenChecker {
    override fun checkAccessToken() {
        if (identityModel.accessToken.isNullOrEmpty()) {
            expiredTokenCallback.redirectToLogin("", "AccessTokenHelper", "access_token_missing")
        }
    }
}
