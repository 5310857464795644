/*
 * Starts the offline-transaction upload use case in a coroutine of this helper's own scope, so the
 * caller is not blocked and progress reaches it only through the listener.
 */
package com.fenvevo.merchant.reader.helpers

import com.fenvevo.merchant.reader.offline.callbacks.UploadOfflineTransactionsStatusListener
import com.fenvevo.merchant.reader.offline.usecase.UploadOfflineTransactionsUseCase

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Helper class to manage offline transaction upload.
 */
class UploadOfflineTransactionHelper @Inject constructor(
    private val useCase: UploadOfflineTransactionsUseCase
) {
    /**
     * SupervisorJob keeps one failed upload from cancelling the scope; with no dispatcher given,
     * the work runs on Dispatchers.Default.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob())

    /**
     * Initiates offline transactions upload.
     */
    fun uploadOfflineTransaction(callback: UploadOfflineTransactionsStatusListener) {
        coroutineScope.launch {
            useCase.invoke(callback)
        }
    }
}
