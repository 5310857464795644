/*
 * Migrates a legacy sign-in to the current login flow. migrate first asks the repository for a
 * pre-auth hint, sending the legacy token, email and password, and waits for the reply. If the
 * call succeeds, the hint is added to a copy of the caller's config and login starts through the
 * request manager. If it fails, nothing is thrown. Instead, a Failed state is published on the
 * manager's result flow, so callers learn the outcome from that flow.
 */
package com.fenvevo.identity.auth.implementation.helper.migration

import androidx.appcompat.app.AppCompatActivity
import com.fenvevo.identity.auth.api.sso.model.request.AuthRequestConfig
import com.fenvevo.identity.auth.api.sso.model.request.migration.hint.LegacyLoginData
import com.fenvevo.identity.auth.api.sso.model.response.AuthRequestState
import com.fenvevo.identity.auth.api.sso.model.response.error.AuthRequestException
import com.fenvevo.identity.auth.implementation.sso.data.AuthRepository
import com.fenvevo.identity.auth.implementation.sso.data.migration.PreAuthResponse
import com.fenvevo.identity.auth.implementation.sso.data.network.model.ApiResponse
import com.fenvevo.identity.auth.implementation.sso.manager.AuthRequestManager

internal class AppAuthMigrationHelper(
    private val authRequestManager: AuthRequestManager,
    private val repository: AuthRepository
) {
    private companion object {
        /**
         * The deprecation notice aside, getUpdatedAuthRequestConfig still writes the hint under
         * this key, so login receives it there.
         */
        @Deprecated("Pass the hint in AuthRequestConfig params")
        const val KEY_PRE_AUTH_HINT = "preauth_hint"
    }

    suspend fun migrate(
        activity: AppCompatActivity,
        authRequestConfig: AuthRequestConfig,
        legacyLoginData: LegacyLoginData
    ) {
        val authHintResponse = getAuthHint(legacyLoginData)
        handleAuthHintResponse(activity, authRequestConfig, authHintResponse)
    }

    private suspend fun getAuthHint(legacyLoginData: LegacyLoginData) =
        repository.getLoginMigrationHint(
            ssoToken = legacyLoginData.token,
            email = legacyLoginData.email,
            password = legacyLoginData.password
        )

    private suspend fun handleAuthHintResponse(
        activity: AppCompatActivity,
        authRequestConfig: AuthRequestConfig,
        authHintResponse: ApiResponse<PreAuthResponse>
    ) {
        // Both branches end in the manager: success starts login, while error only posts
        // FailedToGetMigrationHint. Callers must therefore watch the result flow rather than catch
        // exceptions.
        when (authHintResponse) {
            is ApiResponse.Success -> {
                val updatedAuthRequestConfig = getUpdatedAuthRequestConfig(
                    authRequestConfig,
                    authHintResponse.data.hint
                )
                authRequestManager.login(
                    activity = activity,
                    authRequestConfig = updatedAuthRequestConfig
                )
            }
            is ApiResponse.Error -> {
                authRequestManager.updateAuthRequestResultStateFlow(
                    AuthRequestState.Failed(AuthRequestException.FailedToGetMigrationHint)
                )
            }
        }
    }

    private fun getUpdatedAuthRequestConfig(
        authRequestConfig: AuthRequestConfig,
        authHint: String
    ): AuthRequestConfig {
        // A fresh map is built so that the caller's own params map is never changed.
        val updatedAuthRequestConfigParams: MutableMap<String, String> = mutableMapOf()
        // If params is null, the result holds only the hint. For example, params {a=1} becomes
        // {a=1, preauth_hint=h}.
        authRequestConfig.params?.let { updatedAuthRequestConfigParams.putAll(it) }
        // Any existing entry under this key is overwritten by the hint from the server.
        updatedAuthRequestConfigParams[KEY_PRE_AUTH_HINT] = authHint
        // All other config fields are kept as they are; only params is replaced.
        return authRequestConfig.copy(
            params = updatedAuthRequestConfigParams
        )
    }
}
