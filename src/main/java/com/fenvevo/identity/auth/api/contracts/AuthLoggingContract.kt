package com.fenvevo.identity.auth.api.contracts

import com.fenvevo.identity.auth.api.sso.model.response.error.TokenError

/** Where the auth module reports token refreshes and unexpected errors. */
interface AuthLoggingContract {
    fun logTokenRefreshResult(isTokenRenewed: Boolean, tokenError: TokenError? = null, throwable: Throwable? = null)

    fun logUnexpectedError(name: String, throwable: Throwable)
}
