package com.fenvevo.identity.auth.implementation.sso.manager

import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.TokenRequest

/** Builds the token requests: extra refresh parameters and the code exchange. */
interface TokenExchangeRequestProvider {
    suspend fun refreshRequestParams(authState: AuthState): Map<String, String>

    suspend fun tokenExchangeRequest(authResponse: AuthorizationResponse): TokenRequest
}
