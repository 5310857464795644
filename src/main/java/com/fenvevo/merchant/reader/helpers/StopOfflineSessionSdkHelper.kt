/*
 * Stops the offline session in the background: the use case runs on the IO dispatcher, then the
 * callback gets its result back on the main dispatcher. If the use case throws, the message is
 * logged and the callback gets the stop Failure result instead, so callers only handle result
 * values.
 */
package com.fenvevo.merchant.reader.helpers

import com.fenvevo.android.logging.Log
import com.fenvevo.core.system.concurrency.CoroutinesDispatcherProvider
import com.fenvevo.merchant.reader.offline.session.domain.contracts.StopOfflineSessionCallback
import com.fenvevo.merchant.reader.offline.session.domain.model.OfflineOperationResult
import com.fenvevo.merchant.reader.offline.session.domain.usecase.StopOfflineSessionUseCase

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StopOfflineSessionSdkHelper @Inject constructor(
    private val stopOfflineSessionUseCase: StopOfflineSessionUseCase,
    private val dispatcherProvider: CoroutinesDispatcherProvider
) {

    fun stopOfflineSession(callback: StopOfflineSessionCallback) {
        val coroutineScope = CoroutineScope(SupervisorJob() + dispatcherProvider.io)
        coroutineScope.launch {
            try {
                val result = stopOfflineSessionUseCase()
                withContext(dispatcherProvider.main) {
                    callback.onResult(result)
                }
            } catch (e: Exception) {
                Log.e("Failed to stop offline session: ${e.message}")
                // Switch back to main here too, so failure and success reach the callback on the
                // same dispatcher.
                withContext(dispatcherProvider.main) {
                    callback.onResult(OfflineOperationResult.StopOfflineSessionResult.Failure)
                }
            }
        }
    }
}
