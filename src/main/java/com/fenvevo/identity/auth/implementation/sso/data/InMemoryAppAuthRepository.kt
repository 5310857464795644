/*
 * Keeps an AuthState in memory only. Clearing swaps in a new empty AuthState rather than null, so
 * latestAuthState is never null. Both server calls fail at once: fetchConfiguration throws
 * UnsupportedOperationException and the migration hint returns an Error.
 */
package com.fenvevo.identity.auth.implementation.sso.data

import com.fenvevo.identity.auth.implementation.sso.data.migration.PreAuthResponse
import com.fenvevo.identity.auth.implementation.sso.data.network.model.ApiResponse
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationServiceConfiguration

/** An AuthState held only in memory (an impersonation session); it reaches no server. */
internal class InMemoryAppAuthRepository : AuthRepository {
    /**
     * Volatile makes a newly stored reference visible to other threads; changes made inside an
     * AuthState object are not covered.
     */
    @Volatile
    override var latestAuthState = AuthState()
        private set

    override fun persistAuthState(authState: AuthState) {
        latestAuthState = authState
    }

    override fun clearAuthState() {
        latestAuthState = AuthState()
    }

    override suspend fun fetchConfiguration(url: String): AuthorizationServiceConfiguration =
        throw UnsupportedOperationException("In-memory session")

    override suspend fun getLoginMigrationHint(ssoToken: String?, email: String?, password: String?) =
        ApiResponse.Error<PreAuthResponse>("In-memory session")
}
