/*
 * Emits a new access token each time the current one expires, for as long as someone observes the
 * flow. Subscribing calls startRefreshTokenIfNeeded, which schedules one task at the token's
 * expiration time. That task asks the TokenProvider for a token, emits it on success and schedules
 * the next run. The ScheduledFuture field is the shared state that stops a second task from being
 * scheduled while one is pending.
 */
package com.fenvevo.identity.auth.implementation.token

import com.fenvevo.android.logging.Log
import com.fenvevo.identity.auth.api.contracts.AuthLoggingContract
import com.fenvevo.identity.auth.api.sso.model.response.error.TokenError
import com.fenvevo.identity.auth.api.token.provider.RefreshTokenProvider
import com.fenvevo.identity.auth.api.token.provider.TokenProvider
import com.fenvevo.identity.auth.implementation.helper.TaskScheduler
import com.fenvevo.identity.auth.implementation.sso.data.AuthRepository
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.onSubscription

internal class AppRefreshTokenProvider(
    private val tokenProvider: TokenProvider,
    private val taskScheduler: TaskScheduler,
    private val repository: AuthRepository,
    private val identityObservabilityLogger: AuthLoggingContract,
) : RefreshTokenProvider {
    /**
     * replay = 1 gives late subscribers the latest token, and DROP_OLDEST means tryEmit never
     * fails for lack of buffer space.
     */
    private val refreshToken = MutableSharedFlow<String>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /**
     * Written only inside the synchronized startRefreshTokenIfNeeded.
     */
    private var taskScheduled: ScheduledFuture<out Any>? = null

    override fun observeTokenRefresh(): SharedFlow<String> {
        // onSubscription runs after the collector is registered, so hasSubscribers is already true
        // when the check happens.
        return refreshToken.onSubscription {
            Log.d("Start observing auto token refresh.")
            startRefreshTokenIfNeeded()
        }
    }

    @Synchronized
    private fun startRefreshTokenIfNeeded() {
        val authState = repository.latestAuthState
        val expirationTime = authState.accessTokenExpirationTime
        // Milliseconds until expiry. With no expiration time this is 0 minus the current time,
        // which is negative, so nothing is scheduled. Example: an expiry at now + 60000 gives a
        // 60000 ms delay.
        val initDelay = (expirationTime ?: 0) - System.currentTimeMillis()
        if (hasSubscribers && initDelay >= 0 && !hasScheduledTask) {
            taskScheduled = taskScheduler.schedule(initDelay) {
                tokenProvider.getToken(object : TokenProvider.TokenCallback {
                    override fun onError(tokenError: TokenError?) {
                        Log.d("Error on auto-refresh token. Error: ${tokenError?.message}")
                        identityObservabilityLogger.logTokenRefreshResult(
                            isTokenRenewed = false,
                            tokenError = tokenError
                        )
                    }

                    override fun onSuccess(accessToken: String) {
                        Log.d("Token refreshed with success.")
                        identityObservabilityLogger.logTokenRefreshResult(
                            isTokenRenewed = true,
                            tokenError = null
                        )
                        refreshToken.tryEmit(accessToken)
                        // Reschedules from the refreshed AuthState; the finished task's delay is
                        // no longer positive, so hasScheduledTask lets a new one through. onError
                        // does not reschedule, so refreshing resumes only when a new subscription
                        // arrives.
                        startRefreshTokenIfNeeded()
                    }
                })
            }
        }
    }

    private val hasScheduledTask: Boolean
        get() {
            val taskScheduled = taskScheduled ?: return false
            // A task whose delay has reached zero counts as done, even while its getToken work is
            // still running.
            return taskScheduled.getDelay(TimeUnit.MILLISECONDS) > 0
        }

    private val hasSubscribers: Boolean
        get() = refreshToken.subscriptionCount.value > 0
}
