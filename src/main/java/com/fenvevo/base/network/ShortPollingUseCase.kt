package com.fenvevo.base.network

import com.fenvevo.android.logging.Log
import com.fenvevo.base.network.model.polling.PollingConfig
import com.fenvevo.base.network.model.polling.PollingError
import com.fenvevo.base.network.model.polling.PollingResult
import com.fenvevo.core.system.concurrency.CoroutinesDispatcherProvider
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlin.math.min
import kotlin.math.pow
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.cancellable
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.job

/**
 * A short-polling implementation that periodically calls a suspend function and emits its result as
 * a flow.
 *
 * Polling continues until either the provided predicate returns false for a successful result or a
 * maximum polling attempt is reached or a maximum number of consecutive errors is reached.
 *
 * @param dispatcher Dispatcher provider for coroutines.
 */
class ShortPollingUseCase @Inject constructor(private val dispatcher: CoroutinesDispatcherProvider) {

    private fun calculateIntervalTime(
        currentInterval: Long,
        backoffMultiplier: Double,
        consecutiveErrors: Int,
        maxIntervalMillis: Long,
    ): Long {
        // Example: interval 1000, multiplier 2.0 and two errors give 2.0^2 * 1000 = 4000, capped
        // at maxIntervalMillis.
        return min(
            (backoffMultiplier.pow(consecutiveErrors) * currentInterval).toLong(),
            maxIntervalMillis,
        )
    }

    // Job of the currently running polling coroutine, if any
    private var pollingJob: Job? = null

    /**
     * Checks if polling is current active. Polling is considered inactive if:
     * - No polling job has been started
     * - The polling job is not currently active
     *
     * @return true if polling is currently active, false otherwise
     */
    val isPolling: Boolean
        get() = pollingJob?.isActive ?: false

    /**
     * Starts the polling process and returns a [Flow] of [PollingResult]. The polling happens at
     * intervals defined in [pollingConfig], backed off after errors, and the [shouldContinue]
     * predicate will determine whether to continue polling based on the result.
     *
     * @param pollingConfig The configuration for polling, including interval time, max consecutive
     * errors, and max attempts.
     * @param shouldContinue A predicate that decides whether polling should continue based on the
     * result.
     * @param onPoll A suspend function that performs the polling operation, returning a [Result] of
     * type `T`.
     * @return A [Flow] emitting [PollingResult]:
     * - [PollingResult.Data]: Result of every polling step
     * - [PollingResult.Error]: Polling failed due to max attempts, consecutive errors or an exception
     * - [PollingResult.Complete]: Polling finished successfully with final result
     */
    fun <T> startPolling(
        pollingConfig: PollingConfig = PollingConfig.default,
        shouldContinue: (T) -> Boolean,
        onPoll: suspend () -> Result<T>,
    ): Flow<PollingResult<T>> {
        // The new job is recorded only when the returned flow is collected, so isPolling stays
        // false until then.
        stopPolling() // Stop any existing polling

        return channelFlow {
            // Recorded so stopPolling and isPolling act on the latest collected flow.
            pollingJob = coroutineContext.job

            var errorCount = 0
            var attempts = 0
            var currentInterval = pollingConfig.intervalMillis

            try {
                while (pollingConfig.maxAttempts == null || attempts < pollingConfig.maxAttempts) {
                    val result = onPoll()
                    // Emit every polling result, even if it's an intermediate or failed one
                    send(PollingResult.Data(result))

                    result.onSuccess { data ->
                        // Reset error count, interval and check for completion
                        errorCount = 0
                        // A success resets the backoff, so the next delay is the base interval
                        // again.
                        currentInterval = pollingConfig.intervalMillis

                        if (!shouldContinue(data)) {
                            send(PollingResult.Complete(data))
                            // Complete follows the Data sent above, so collectors see the final
                            // value twice.
                            return@channelFlow
                        }
                    }

                    // Only failures reach here, so errorCount counts consecutive failures.
                    if (result.exceptionOrNull() != null) {
                        errorCount++

                        if (pollingConfig.maxConsecutiveErrors != null &&
                            errorCount >= pollingConfig.maxConsecutiveErrors
                        ) {
                            send(PollingResult.Error(PollingError.MaxConsecutiveErrorsReached))
                            return@channelFlow
                        }

                        // The base interval is backed off by the error count: with multiplier 2
                        // and base 1000, errors give 2000, then 4000.
                        currentInterval =
                            calculateIntervalTime(
                                pollingConfig.intervalMillis,
                                pollingConfig.backoffMultiplier,
                                errorCount,
                                pollingConfig.maxIntervalMillis,
                            )
                    }

                    // Successes and failures both count as attempts; with maxAttempts null,
                    // polling ends only on completion, error limit, exception or cancellation.
                    attempts++
                    if (pollingConfig.maxAttempts != null && attempts >= pollingConfig.maxAttempts) {
                        send(PollingResult.Error(PollingError.MaxAttemptsReached))
                        return@channelFlow
                    }

                    delay(currentInterval)
                }
            } catch (_: CancellationException) {
                // Cancellation is logged and not rethrown, so stopPolling emits no Error.
                Log.v("Polling cancelled")
            } catch (e: Exception) {
                // Any other exception, including one thrown by onPoll or shouldContinue, ends
                // polling with a Generic error.
                send(PollingResult.Error(PollingError.Generic(e.message)))
            }
        }.cancellable().flowOn(dispatcher.io)
    }

    /** Stops the currently running polling process, if any. */
    fun stopPolling() {
        pollingJob?.cancel()
        // Cleared so isPolling reports false until another flow is collected.
        pollingJob = null
    }
}
