/*
 * Prints a transaction's receipt as a flow of two states on the default dispatcher: first in
 * progress, then the outcome. print checks the Bluetooth connect permission, requires a
 * transaction code, caches the receipt image and only then sends the print job. It stops at the
 * first step that fails and returns that step's PrinterError.
 */
package com.fenvevo.txresult.usecase

import android.content.Context
import com.fenvevo.base.common.permission.PermissionUtils
import com.fenvevo.core.system.concurrency.CoroutinesDispatcherProvider
import com.fenvevo.eventbus.integration.EventBusWrapper
import com.fenvevo.print.contract.ReceiptPrintingHelperApi
import com.fenvevo.print.contract.model.FailureReason
import com.fenvevo.txresult.api.model.TransactionMetaData
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Prints the receipt of a successful transaction: it is downloaded first, then sent to the printer.
 * Emits an in-progress state, then the outcome (no error: printed).
 */
class PrintReceiptUseCase @Inject constructor(
    @ApplicationContext private val applicationContext: Context,
    private val printerApi: ReceiptPrintingHelperApi,
    private val permissionUtils: PermissionUtils,
    private val eventBusWrapper: EventBusWrapper,
    private val coroutinesDispatcherProvider: CoroutinesDispatcherProvider,
) {
    /**
     * The flow is cold, so print runs only when the flow is collected, and each collection prints
     * again.
     */
    operator fun invoke(
        saleId: String,
        transactionMetaData: TransactionMetaData,
        isAutomaticPrint: Boolean = false,
    ): Flow<PrintState> = flow {
        emit(PrintState(printingInProgress = true))
        emit(PrintState(printerError = print(saleId, transactionMetaData)))
    }.flowOn(coroutinesDispatcherProvider.default)

    /**
     * Returns null when the printer reports no failure; each early return names the step that
     * stopped it.
     */
    private suspend fun print(saleId: String, transactionMetaData: TransactionMetaData): PrinterError? {
        if (!permissionUtils.hasBluetoothConnectPermission(applicationContext)) return PrinterError.RequiresPermission
        val transactionCode = transactionMetaData.transactionCode ?: return PrinterError.InsufficientTransactionData
        if (!printerApi.cacheReceiptImageForTxSuccess(transactionCode, transactionMetaData.receiptUrlMap)) {
            return PrinterError.ReceiptDownloadFailed
        }
        // The print result is wrapped in Result because withTimeoutOrNull also returns null on
        // timeout. Without the wrapper, a null failure reason from printReceipt would read as a
        // timeout.
        val result = withTimeoutOrNull(PRINT_TIMEOUT_MILLIS) {
            Result.success(printerApi.printReceipt(applicationContext, saleId, transactionCode))
        } ?: return PrinterError.PrintingTimedOut
        return result.getOrNull()?.let { PrinterError.PrintJobFailed(it) }
    }

    data class PrintState(
        val printingInProgress: Boolean = false,
        val printerError: PrinterError? = null,
    )

    sealed interface PrinterError {
        data object RequiresPermission : PrinterError
        data object InsufficientTransactionData : PrinterError
        data object PrintingTimedOut : PrinterError
        data object ReceiptDownloadFailed : PrinterError
        data class PrintJobFailed(val reason: FailureReason) : PrinterError
    }

    private companion object {
        /**
         * 30,000 ms, so a print job taking longer than 30 seconds ends as PrintingTimedOut.
         */
        const val PRINT_TIMEOUT_MILLIS = 30_000L
    }
}
