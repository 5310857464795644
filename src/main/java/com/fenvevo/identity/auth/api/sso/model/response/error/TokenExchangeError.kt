/*
 * Singleton error for a token exchange without an active session.
 */
package com.fenvevo.identity.auth.api.sso.model.response.error

sealed class TokenExchangeError : AuthError() {
    object NoActiveSession : TokenExchangeError() {
        private fun readResolve(): Any = NoActiveSession
    }
}
