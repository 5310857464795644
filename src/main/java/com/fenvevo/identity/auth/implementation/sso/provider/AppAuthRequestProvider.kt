/*
 * Connects the auth provider interface to a request manager, a migration helper and a repository,
 * and holds the activity that login, signup and migrate need. initCallerActivity must run before
 * those calls, and a lifecycle observer drops the activity reference once that activity is
 * destroyed. Each auth call first seeds the manager's result state flow with InProgress or a
 * Failed reason. It runs the manager or helper only when that seed is not Failed, then returns the
 * same flow for the caller to collect. Token lookup, the authorization check and clearing go
 * straight to the repository.
 */
package com.fenvevo.identity.auth.implementation.sso.provider

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.fenvevo.android.logging.Log
import com.fenvevo.identity.auth.api.sso.model.request.AuthRequestConfig
import com.fenvevo.identity.auth.api.sso.model.request.migration.hint.LegacyLoginData
import com.fenvevo.identity.auth.api.sso.model.response.AuthRequestState
import com.fenvevo.identity.auth.api.sso.model.response.error.AuthRequestException
import com.fenvevo.identity.auth.api.sso.provider.AuthRequestProvider
import com.fenvevo.identity.auth.implementation.helper.migration.AppAuthMigrationHelper
import com.fenvevo.identity.auth.implementation.sso.data.AuthRepository
import com.fenvevo.identity.auth.implementation.sso.manager.AuthRequestManager
import kotlinx.coroutines.flow.StateFlow

internal class AppAuthRequestProvider(
    private val authRequestManager: AuthRequestManager,
    private val repository: AuthRepository,
    private val appAuthMigrationHelper: AppAuthMigrationHelper,
) : AuthRequestProvider {

    /**
     * Null until initCallerActivity runs and again after that activity is destroyed; auth calls
     * made while it is null seed CallerActivityIsNotInitialized.
     */
    private var callerActivity: AppCompatActivity? = null

    override fun initCallerActivity(activity: AppCompatActivity) {
        callerActivity = activity
        registerForCallerActivityLifecycle()
    }

    private fun registerForCallerActivityLifecycle() {
        callerActivity?.lifecycle?.addObserver(callerActivityLifecycleObserver)
    }

    /**
     * Kept as one instance so the exact object that was added can later be removed.
     */
    private val callerActivityLifecycleObserver = object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            Log.d("AppAuthRequestProvider - caller activity is being destroyed")
            super.onDestroy(owner)
            // A later initCallerActivity may have replaced the reference, so destroying an older
            // activity only detaches the observer from that activity and keeps the current
            // reference.
            if (callerActivity === owner) {
                // Removal must come before clearing, because removeCallerActivityLifecycleObserver
                // reaches the lifecycle through callerActivity.
                removeCallerActivityLifecycleObserver()
                clearCallerActivityReference()
            } else {
                owner.lifecycle.removeObserver(this)
            }
        }
    }

    private fun clearCallerActivityReference() {
        callerActivity = null
    }

    private fun removeCallerActivityLifecycleObserver() {
        callerActivity?.lifecycle?.removeObserver(callerActivityLifecycleObserver)
    }

    override suspend fun login(authRequestConfig: AuthRequestConfig): StateFlow<AuthRequestState> {
        return invokeAuthenticationAction {
            callerActivity?.let {
                authRequestManager.login(it, authRequestConfig)
            }
        }
    }

    override suspend fun signup(authRequestConfig: AuthRequestConfig): StateFlow<AuthRequestState> {
        return invokeAuthenticationAction {
            callerActivity?.let {
                authRequestManager.signup(it, authRequestConfig)
            }
        }
    }

    override suspend fun migrate(
        authRequestConfig: AuthRequestConfig,
        legacyLoginData: LegacyLoginData
    ): StateFlow<AuthRequestState> {
        return invokeAuthenticationAction {
            callerActivity?.let {
                appAuthMigrationHelper.migrate(it, authRequestConfig, legacyLoginData)
            }
        }
    }

    override fun getCachedToken(): String? {
        return repository.latestAuthState.accessToken
    }

    /**
     * The seed must be written before isCallerActivityActive reads it; otherwise the check would
     * see a state left by the previous request.
     */
    private suspend fun invokeAuthenticationAction(action: suspend () -> Unit): StateFlow<AuthRequestState> {
        initAuthRequestResultStateFlow()
        if (isCallerActivityActive()) {
            action()
        }
        // The flow is returned in every case, so a missing or finishing activity reaches the
        // caller as a Failed value.
        return authRequestManager.getAuthRequestResultStateFlow()
    }

    private fun isCallerActivityActive(): Boolean {
        // Reads the seed just written by initAuthRequestResultStateFlow, so it is true only when
        // that call chose InProgress.
        return authRequestManager.getAuthRequestResultStateFlow().value !is AuthRequestState.Failed
    }

    private fun initAuthRequestResultStateFlow() {
        val activity = callerActivity ?: run {
            authRequestManager.initAuthRequestResultStateFlow(
                AuthRequestState.Failed(AuthRequestException.CallerActivityIsNotInitialized)
            )
            return
        }
        // A finishing activity still exists but is not used to start a request; both cases seed
        // CallerActivityIsNotActive.
        if (activity.isDestroyed || activity.isFinishing) {
            authRequestManager.initAuthRequestResultStateFlow(
                AuthRequestState.Failed(AuthRequestException.CallerActivityIsNotActive)
            )
            return
        }
        authRequestManager.initAuthRequestResultStateFlow(AuthRequestState.InProgress)
    }

    override fun isAuthorized(): Boolean {
        return repository.latestAuthState.isAuthorized
    }

    override fun clear() {
        repository.clearAuthState()
    }
}
