/*
 * Makes an AppAuthTokenProvider treat stored tokens as stale, so that a refresh is forced whenever
 * stored tokens exist. It hooks the two points where the base class reads and writes its
 * AuthState. On every read it sets needsTokenRefresh. Before every write it clears the flag again,
 * so only reads carry it.
 */
package com.fenvevo.identity.auth.implementation.token

import com.fenvevo.identity.auth.api.contracts.AuthLoggingContract
import com.fenvevo.identity.auth.api.contracts.InvalidTokenContract
import com.fenvevo.identity.auth.implementation.helper.AuthErrorHelper
import com.fenvevo.core.system.concurrency.CoroutinesDispatcherProvider
import com.fenvevo.identity.auth.implementation.sso.data.AuthRepository
import com.fenvevo.identity.auth.implementation.sso.manager.TokenExchangeRequestProvider
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationService

/**
 * Forwards the call to [AppAuthTokenProvider.getToken] except
 * that if there are stored tokens, the token refresh will be forced.
 */
internal class AppAuthForceRefreshTokenProvider(
    authorizationService: AuthorizationService,
    repository: AuthRepository,
    identityObservabilityLogger: AuthLoggingContract,
    authErrorHelper: AuthErrorHelper,
    invalidTokenContract: InvalidTokenContract,
    authRequestProvider: TokenExchangeRequestProvider,
    coroutinesDispatcherProvider: CoroutinesDispatcherProvider
) : AppAuthTokenProvider(
    authorizationService = authorizationService,
    repository = repository,
    identityObservabilityLogger = identityObservabilityLogger,
    authErrorHelper = authErrorHelper,
    invalidTokenContract = invalidTokenContract,
    authRequestProvider = authRequestProvider,
    coroutinesDispatcherProvider = coroutinesDispatcherProvider
) {

    override fun getAuthState(): AuthState {
        // The flag is set on the object that super returns. Every read is therefore marked for
        // refresh, no matter how recently the tokens were obtained.
        return super.getAuthState().apply {
            needsTokenRefresh = true
        }
    }

    override fun updateAuthState(authState: AuthState) {
        // The flag is cleared before the base class stores the state, so the stored state does not
        // carry the forced-refresh marker.
        authState.needsTokenRefresh = false
        super.updateAuthState(authState)
    }
}
