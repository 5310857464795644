/*
 * AuthRequestProvider for the SDK with SSO switched off. Every request method answers with the
 * same already-failed state, no token ever exists, and clearing does nothing.
 */
package com.fenvevo.identity.login.stub

import androidx.appcompat.app.AppCompatActivity
import com.fenvevo.identity.auth.api.sso.model.request.AuthRequestConfig
import com.fenvevo.identity.auth.api.sso.model.request.migration.hint.LegacyLoginData
import com.fenvevo.identity.auth.api.sso.model.response.AuthRequestState
import com.fenvevo.identity.auth.api.sso.model.response.error.AuthRequestException
import com.fenvevo.identity.auth.api.sso.provider.AuthRequestProvider
import kotlinx.coroutines.flow.MutableStateFlow
import javax.inject.Inject

/** The SDK has no SSO session: no SSO token is cached and no SSO request starts. */
class StubAuthRequestProvider @Inject constructor() : AuthRequestProvider {
    /**
     * One shared flow, created already Failed, so each collector of login, signup or migrate sees
     * the failure at once. Nothing in this class emits another state.
     */
    private val noRequest = MutableStateFlow<AuthRequestState>(AuthRequestState.Failed(AuthRequestException.CallerActivityIsNotInitialized))
    /**
     * The activity is dropped, so the CallerActivityIsNotInitialized failure stays accurate after
     * this call.
     */
    override fun initCallerActivity(activity: AppCompatActivity) = Unit
    override suspend fun login(authRequestConfig: AuthRequestConfig) = noRequest
    override suspend fun signup(authRequestConfig: AuthRequestConfig) = noRequest
    override suspend fun migrate(authRequestConfig: AuthRequestConfig, legacyLoginData: LegacyLoginData) = noRequest
    override fun getCachedToken(): String? = null
    override fun isAuthorized() = false
    override fun clear() = Unit
}
