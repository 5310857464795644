/*
 * Runs the offline-limitations update use case in a coroutine, so the call returns at once and the
 * result reaches the caller only through the callback.
 */
package com.fenvevo.merchant.reader.helpers

import com.fenvevo.merchant.reader.offline.callbacks.SecurityPatchUpdateCallback
import com.fenvevo.merchant.reader.offline.usecase.UpdateOfflineLimitationsIfEnabledUseCase

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class UpdateOfflineLimitsHelper @Inject constructor(
    private val updateOfflineLimitationsIfEnabledUseCase: UpdateOfflineLimitationsIfEnabledUseCase
) {
    /**
     * SupervisorJob stops one failed launch from cancelling the scope, so later calls still start;
     * with no dispatcher given, the work runs on Dispatchers.Default.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob())

    fun updateOfflineTransactionLimits(callback: SecurityPatchUpdateCallback) {
        coroutineScope.launch {
            updateOfflineLimitationsIfEnabledUseCase.invoke(callback)
        }
    }
}
