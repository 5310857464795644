package com.fenvevo.identity.auth.implementation.sso.data

import com.fenvevo.identity.auth.implementation.sso.data.migration.PreAuthResponse
import com.fenvevo.identity.auth.implementation.sso.data.network.model.ApiResponse
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationServiceConfiguration

/** Holds the session's AuthState and reaches the identity server for its configuration and migration hints. */
interface AuthRepository {
    val latestAuthState: AuthState

    fun persistAuthState(authState: AuthState)

    fun clearAuthState()

    suspend fun fetchConfiguration(url: String): AuthorizationServiceConfiguration

    suspend fun getLoginMigrationHint(ssoToken: String?, email: String?, password: String?): ApiResponse<PreAuthResponse>
}
