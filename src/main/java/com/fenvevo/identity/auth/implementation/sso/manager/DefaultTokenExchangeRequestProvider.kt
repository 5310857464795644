/*
 * Token requests without DPoP proofs, left to AppAuth's defaults.
 */
package com.fenvevo.identity.auth.implementation.sso.manager

import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationResponse

/** Plain requests, without DPoP proofs. */
class DefaultTokenExchangeRequestProvider : TokenExchangeRequestProvider {
    /**
     * The map is empty, so a refresh sends only AppAuth's standard parameters.
     */
    override suspend fun refreshRequestParams(authState: AuthState): Map<String, String> = emptyMap()

    /**
     * AppAuth builds the request from the response's code, redirect URI and PKCE verifier.
     */
    override suspend fun tokenExchangeRequest(authResponse: AuthorizationResponse) =
        authResponse.createTokenExchangeRequest()
}
