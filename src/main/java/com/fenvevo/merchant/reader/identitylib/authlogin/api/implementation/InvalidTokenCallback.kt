/*
 * Handles an invalid-token notification by logging it and then, unless a remote flag says to skip
 * unauthorized users, clearing the stored auth request and reopening login. Every dependency is a
 * Dagger Lazy, so none is created until onInvalidToken calls get(). The clear runs on the io
 * dispatcher, and the login intent starts only after it returns, all inside a coroutine launched
 * on the main dispatcher.
 */
package com.fenvevo.merchant.reader.identitylib.authlogin.api.implementation

import com.fenvevo.android.logging.Log
import com.fenvevo.core.featureflag.remote.RemoteConfigFlag
import com.fenvevo.core.system.concurrency.CoroutinesDispatcherProvider
import com.fenvevo.identity.auth.api.contracts.InvalidTokenContract
import com.fenvevo.identity.auth.api.sso.provider.AuthRequestProvider
import com.fenvevo.identity.login.observability.IdentityObservabilityLogger
import com.fenvevo.identity.login.observability.LoginFlowTracker
import com.fenvevo.merchant.reader.identitylib.helpers.LoginIntentProvider
import dagger.Lazy
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val TAG = "InvalidTokenCallback"

class InvalidTokenCallback @Inject constructor(
    private val loginIntentProvider: Lazy<LoginIntentProvider>,
    private val remoteConfigFlag: Lazy<RemoteConfigFlag>,
    private val identityObservabilityLogger: Lazy<IdentityObservabilityLogger>,
    private val loginFlowTracker: Lazy<LoginFlowTracker>,
    private val coroutinesDispatcherProvider: Lazy<CoroutinesDispatcherProvider>,
    internal val authRequestProvider: Lazy<AuthRequestProvider>,
) : InvalidTokenContract {

    override fun onInvalidToken() {
        Log.d(TAG, "onInvalidToken called")
        // Logged before the flag check, so calls that are later skipped are still counted.
        identityObservabilityLogger.get().logInvalidTokenCallback()
        // Login is skipped only when the flag is on and the provider reports not authorized. With
        // the flag off, login reopens even for an unauthorized user.
        if (remoteConfigFlag.get()
                .boolForIdentifier("skip_open_login_on_invalid_token_when_not_authorized") &&
            !authRequestProvider.get().isAuthorized()
        ) {
            Log.d(TAG, "onInvalidToken() - skipping login because user is not authorized")
            return
        }
        Log.d(TAG, "onInvalidToken() - starting login")
        // A fresh scope is made on each call and not kept, so this work cannot be cancelled from
        // here, and onInvalidToken returns before the clear happens.
        CoroutineScope(coroutinesDispatcherProvider.get().main).launch {
            loginFlowTracker.get()
                .logLoginStartedFromScreen(
                    TAG,
                    "onInvalidToken",
                )
            // Clear the stored auth request off the main thread before reopening login
            withContext(coroutinesDispatcherProvider.get().io) {
                authRequestProvider.get().clear()
            }
            // Runs only after withContext returns, so login starts back on the main dispatcher
            // with the auth request already cleared.
            loginIntentProvider.get().startForInvalidAuthToken()
        }
    }
}
