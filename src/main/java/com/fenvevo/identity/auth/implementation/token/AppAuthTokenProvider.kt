/*
 * Supplies access tokens to callers through a callback, refreshing them with AppAuth when needed.
 * getToken runs on an IO coroutine scope and passes through a CoalescingOrchestrator that wraps
 * getValidToken. getValidToken reads the stored AuthState, asks AppAuth for fresh tokens under a
 * two-minute timeout, and then persists the state. Any failure is mapped to a TokenError, reported
 * to the callback and logged, and unrecoverable errors also trigger the invalid-token handler.
 */
package com.fenvevo.identity.auth.implementation.token

import com.fenvevo.android.logging.Log
import com.fenvevo.identity.auth.api.contracts.AuthLoggingContract
import com.fenvevo.identity.auth.api.contracts.InvalidTokenContract
import com.fenvevo.identity.auth.api.sso.model.response.error.TokenError
import com.fenvevo.identity.auth.api.token.provider.TokenProvider
import com.fenvevo.identity.auth.implementation.helper.AuthErrorHelper
import com.fenvevo.identity.auth.implementation.helper.CoalescingOrchestrator
import com.fenvevo.core.system.concurrency.CoroutinesDispatcherProvider
import com.fenvevo.identity.auth.implementation.sso.data.AuthRepository
import com.fenvevo.identity.auth.implementation.sso.manager.TokenExchangeRequestProvider
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationService

internal open class AppAuthTokenProvider(
    private val authorizationService: AuthorizationService,
    private val repository: AuthRepository,
    private val identityObservabilityLogger: AuthLoggingContract,
    private val authErrorHelper: AuthErrorHelper,
    private val invalidTokenContract: InvalidTokenContract,
    private val authRequestProvider: TokenExchangeRequestProvider,
    coroutinesDispatcherProvider: CoroutinesDispatcherProvider
) : TokenProvider {

    /**
     * Owned by this provider and not cancelled anywhere in this class; every getToken call
     * launches its work here on the IO dispatcher.
     */
    private val coroutineScope = CoroutineScope(coroutinesDispatcherProvider.io)
    /**
     * Every token request goes through this orchestrator, whose producer is getValidToken.
     */
    private val tokenOrchestrator = CoalescingOrchestrator(::getValidToken, false)

    override fun getToken(callback: TokenProvider.TokenCallback) {
        Log.dAndCrashTracker("getToken() called with: callback = $callback")

        coroutineScope.launch {
            // runCatching also catches the error thrown on a timeout, so it reaches handleFailure.
            val result = runCatching { tokenOrchestrator.get() }
            result.exceptionOrNull().also { throwable ->
                if (throwable == null) {
                    // getOrThrow cannot throw here because the throwable was just checked to be
                    // null.
                    callback.onSuccess(result.getOrThrow())
                } else {
                    handleFailure(callback, throwable)
                }
            }
        }
    }

    /**
     * Captures the access token before refreshing so the returned token can be compared
     * afterwards; if AppAuth hands back the same string, no renewal is logged.
     */
    internal suspend fun getValidToken(): String {
        val authState = getAuthState()
        val currentAccessToken = authState.accessToken
        // withTimeoutOrNull gives null after 120000 ms, which becomes an IllegalStateException; an
        // exception thrown by the refresh itself propagates unchanged.
        val newToken = withTimeoutOrNull(timeMillis = REFRESH_TOKEN_CALL_TIMEOUT) {
            val requestParams = authRequestProvider.refreshRequestParams(authState)
            performTokenRefreshIfNeeded(authState = authState, requestParams = requestParams)
        } ?: throw IllegalStateException("Token refresh timed out")

        // AppAuth updates this AuthState instance in place when it refreshes, so persisting the
        // same object saves the new tokens; this is reached only after a successful refresh.
        updateAuthState(authState)
        if (newToken != currentAccessToken) {
            Log.dAndCrashTracker("Token has changed")
            identityObservabilityLogger.logTokenRefreshResult(isTokenRenewed = true)
        }
        return newToken
    }

    /**
     * Bridges AppAuth's callback into a suspending call. An error takes precedence over a token,
     * and a callback carrying neither becomes an IllegalStateException. If the timeout cancels the
     * coroutine first, a later resume from AppAuth is ignored by the cancellable continuation.
     */
    private suspend fun performTokenRefreshIfNeeded(
        authState: AuthState,
        requestParams: Map<String, String>
    ): String = suspendCancellableCoroutine { continuation ->
        authState.performActionWithFreshTokens(
            authorizationService,
            requestParams
        ) { accessToken, _, ex ->
            when {
                ex != null -> continuation.resumeWithException(ex)
                accessToken != null -> continuation.resume(accessToken)
                else -> {
                    continuation.resumeWithException(
                        IllegalStateException("No token or error received from AppAuth")
                    )
                }
            }
        }
    }

    /**
     * The callback learns of the error before the invalid-token handler runs, and the failure is
     * logged last with both the mapped error and the original throwable.
     */
    private fun handleFailure(callback: TokenProvider.TokenCallback, throwable: Throwable) {
        Log.v("Negotiation for fresh tokens failed, ex = $throwable")
        val error = authErrorHelper.getTokenErrorFromException(throwable)
        callback.onError(error)
        if (error is TokenError.UnrecoverableError) {
            Log.d("Unrecoverable token error, calling handler")
            invalidTokenContract.onInvalidToken()
        }
        identityObservabilityLogger.logTokenRefreshResult(
            isTokenRenewed = false,
            tokenError = error,
            throwable = throwable
        )
    }

    /**
     * Open so subclasses can supply or capture the state instead of going to the repository.
     */
    internal open fun getAuthState(): AuthState = repository.latestAuthState

    internal open fun updateAuthState(authState: AuthState) {
        repository.persistAuthState(authState)
    }

    companion object {
        /**
         * 2 * 60 * 1000 = 120000 milliseconds, that is two minutes.
         */
        const val REFRESH_TOKEN_CALL_TIMEOUT = 2 * 60 * 1000L
    }
}
