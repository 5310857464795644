/*
 * Hands the access token held by IdentityModel to a TokenProvider callback, and reports an error
 * when no usable token is stored.
 */
package com.fenvevo.identity.login.tokenprovider

import com.fenvevo.android.logging.Log
import com.fenvevo.identity.auth.api.token.provider.TokenProvider
import com.fenvevo.identity.login.models.IdentityModel
import javax.inject.Inject

internal class LegacyTokenProvider @Inject constructor(
    private val identityModel: IdentityModel,
) : TokenProvider {

    override fun getToken(callback: TokenProvider.TokenCallback) {
        val token = identityModel.accessToken

        if (token.isNullOrBlank()) {
            Log.e("Access token is null or blank")
            // A null or blank token both end here, with onError getting no TokenError detail.
            callback.onError(null)
        } else {
            callback.onSuccess(token)
        }
    }
}
