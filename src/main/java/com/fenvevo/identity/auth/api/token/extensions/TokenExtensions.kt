/*
 * Turns the callback-based TokenProvider.getToken into a suspend call returning a nullable access
 * token.
 */
package com.fenvevo.identity.auth.api.token.extensions

import com.fenvevo.android.logging.Log
import com.fenvevo.identity.auth.api.sso.model.response.error.TokenError
import com.fenvevo.identity.auth.api.token.provider.TokenProvider
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

suspend fun TokenProvider.getAccessToken(): String? = suspendCoroutine { continuation ->
    Log.dAndCrashTracker("getAccessToken() called")
    getToken(object : TokenProvider.TokenCallback {
        override fun onSuccess(accessToken: String?) {
            Log.d("fetched token")
            // Resumes even with a null token, so callers get null both here and on error.
            continuation.resume(accessToken)
            if (accessToken == null) {
                Log.e("Fetched token is null")
            }
        }

        override fun onError(tokenError: TokenError) {
            Log.e("Unable to fetch token: $tokenError")
            // Logs and drops the TokenError; callers cannot tell which error happened.
            continuation.resume(null)
        }
    })
}
