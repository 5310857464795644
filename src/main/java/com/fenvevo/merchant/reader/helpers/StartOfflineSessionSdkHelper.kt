/*
 * Starts an offline session without blocking the caller: the use case runs on the IO dispatcher,
 * and its result is handed to the callback on the main dispatcher. If the use case throws, the
 * message is logged and the Failure result is sent instead, so the caller gets a result value
 * rather than an exception.
 */
package com.fenvevo.merchant.reader.helpers

import com.fenvevo.android.logging.Log
import com.fenvevo.core.system.concurrency.CoroutinesDispatcherProvider
import com.fenvevo.merchant.reader.offline.session.domain.contracts.StartOfflineSessionCallback
import com.fenvevo.merchant.reader.offline.session.domain.model.OfflineOperationResult
import com.fenvevo.merchant.reader.offline.session.domain.usecase.StartOfflineSessionUseCase

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StartOfflineSessionSdkHelper @Inject constructor(
    private val startOfflineSessionUseCase: StartOfflineSessionUseCase,
    private val dispatcherProvider: CoroutinesDispatcherProvider
) {

    fun startOfflineSession(callback: StartOfflineSessionCallback) {
        // Each call makes its own scope that nothing keeps, so the caller has no handle to cancel
        // the work.
        val coroutineScope = CoroutineScope(SupervisorJob() + dispatcherProvider.io)
        coroutineScope.launch {
            try {
                val result = startOfflineSessionUseCase()
                withContext(dispatcherProvider.main) {
                    callback.onResult(result)
                }
            } catch (e: Exception) {
                Log.e("Failed to start offline session: ${e.message}")
                withContext(dispatcherProvider.main) {
                    callback.onResult(OfflineOperationResult.StartOfflineSessionResult.Failure)
                }
            }
        }
    }
}
