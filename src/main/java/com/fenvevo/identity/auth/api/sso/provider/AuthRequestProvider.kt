package com.fenvevo.identity.auth.api.sso.provider

import androidx.appcompat.app.AppCompatActivity
import com.fenvevo.identity.auth.api.sso.model.request.AuthRequestConfig
import com.fenvevo.identity.auth.api.sso.model.request.migration.hint.LegacyLoginData
import com.fenvevo.identity.auth.api.sso.model.response.AuthRequestState
import kotlinx.coroutines.flow.StateFlow

/** The identity (SSO) login: its requests from a caller activity, and the session they leave. */
interface AuthRequestProvider {
    fun initCallerActivity(activity: AppCompatActivity)

    suspend fun login(authRequestConfig: AuthRequestConfig): StateFlow<AuthRequestState>

    suspend fun signup(authRequestConfig: AuthRequestConfig): StateFlow<AuthRequestState>

    suspend fun migrate(authRequestConfig: AuthRequestConfig, legacyLoginData: LegacyLoginData): StateFlow<AuthRequestState>

    /** The access token of the current session, or null when there is none. */
    fun getCachedToken(): String?

    fun isAuthorized(): Boolean

    fun clear()
}
