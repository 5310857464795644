/*
 * Backs the main session. Each read and write of the AuthState goes straight to AuthStorage with
 * no copy held here, so each read sees what is stored. Configuration requests go to
 * ConfigurationClient. The legacy migration hint is posted through LoginMigrationHintApi on the io
 * dispatcher. A network IOException from that call becomes an ApiResponse.Error instead of
 * propagating.
 */
package com.fenvevo.identity.auth.implementation.sso.data

import com.fenvevo.core.system.concurrency.CoroutinesDispatcherProvider
import com.fenvevo.identity.auth.implementation.sso.data.migration.LoginMigrationHintApi
import com.fenvevo.identity.auth.implementation.sso.data.migration.PreAuthResponse
import com.fenvevo.identity.auth.implementation.sso.data.network.ConfigurationClient
import com.fenvevo.identity.auth.implementation.sso.data.network.extensions.getResponseFromBody
import com.fenvevo.identity.auth.implementation.sso.data.network.model.ApiResponse
import com.fenvevo.identity.auth.implementation.sso.data.storage.AuthStorage
import kotlinx.coroutines.withContext
import net.openid.appauth.AuthState

/** The main session's AuthState, kept in [AuthStorage]. */
internal class AppAuthRepository(
    private val configurationClient: ConfigurationClient,
    private val authStorage: AuthStorage,
    private val coroutinesDispatcherProvider: CoroutinesDispatcherProvider,
    private val loginMigrationHintApi: LoginMigrationHintApi,
) : AuthRepository {
    override val latestAuthState: AuthState get() = authStorage.authState

    override fun persistAuthState(authState: AuthState) {
        authStorage.authState = authState
    }

    // Storing null makes the storage keep a fresh state.
    override fun clearAuthState() {
        authStorage.authState = null
    }

    override suspend fun fetchConfiguration(url: String) = configurationClient.fetchConfiguration(url)

    override suspend fun getLoginMigrationHint(ssoToken: String?, email: String?, password: String?) =
        withContext(coroutinesDispatcherProvider.io) {
            // Only IOException is turned into an Error here; any other exception from the call or
            // from getResponseFromBody reaches the caller.
            try {
                loginMigrationHintApi.getLoginMigrationHint(ssoToken, email, password)
                    .getResponseFromBody(PreAuthResponse::class.java.simpleName)
            } catch (e: java.io.IOException) {
                // e.message may be null, and the template then prints it, giving "Network error:
                // null".
                ApiResponse.Error("Network error: ${e.message}")
            }
        }
}
