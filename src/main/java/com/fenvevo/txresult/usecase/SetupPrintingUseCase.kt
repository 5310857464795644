/*
 * Builds a flow of print-screen states for a finished sale and, when configured, starts receipt
 * printing on its own. invoke first emits an all-default state, then reads printer settings
 * through the printing API. It emits whether the print button shows and whether the order has gift
 * cards. If auto printing is on, it relays each state from PrintReceiptUseCase wrapped in
 * SetupPrintState. flowOn runs these checks and the printing on the default dispatcher.
 */
package com.fenvevo.txresult.usecase

import com.fenvevo.android.logging.Log
import com.fenvevo.core.system.concurrency.CoroutinesDispatcherProvider
import com.fenvevo.print.contract.ReceiptPrintingHelperApi
import com.fenvevo.txresult.api.model.TransactionMetaData
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class SetupPrintingUseCase @Inject constructor(
    private val printerApi: ReceiptPrintingHelperApi,
    private val printReceiptUseCase: PrintReceiptUseCase,
    private val coroutinesDispatcherProvider: CoroutinesDispatcherProvider,
) {
    operator fun invoke(
        saleId: String,
        transactionMetaData: TransactionMetaData,
        isFinalPayment: Boolean,
    ): Flow<SetupPrintState> = flow {
        Log.v("SetupPrintingUseCase invoked")
        // Collectors get a hidden-button state at once, before any printer API call can delay the
        // first value.
        emit(SetupPrintState())
        checkPrintingStateAndAutoPrintIfAvailable(
            collector = this,
            transactionMetaData = transactionMetaData,
            saleId = saleId,
            isFinalPayment = isFinalPayment,
        )
    }.flowOn(coroutinesDispatcherProvider.default)

    private suspend fun checkPrintingStateAndAutoPrintIfAvailable(
        collector: FlowCollector<SetupPrintState>,
        transactionMetaData: TransactionMetaData,
        saleId: String,
        isFinalPayment: Boolean,
    ) {
        // Printing counts as enabled only when the feature is on and receipt printing is
        // configured. Unless this is the final payment, an installed fiscal printer also turns it
        // off. Example: a non-final payment with a fiscal printer installed gives false.
        val isPrintingEnabled =
            isPrintingEnabledAndConfigured() &&
            // Don't check for fiscal printer availability on final payment
            (isFinalPayment || !isFiscalPrinterAvailable())

        // Gift cards are looked up only when printing is enabled, so a disabled printer always
        // reports false here.
        val orderHasGiftCards = if (isPrintingEnabled) {
            printerApi.orderHasGiftCards(saleId)
        } else {
            false
        }

        collector.emit(SetupPrintState(printButtonVisible = isPrintingEnabled, orderHasGiftCards = orderHasGiftCards))

        val isAutomaticPrintingEnabled = isPrintingEnabled && printerApi.isReceiptAutoPrintingEnabled()
        Log.v("Printing enabled: $isPrintingEnabled, automatic printing enabled: $isAutomaticPrintingEnabled")

        if (isAutomaticPrintingEnabled) {
            Log.v("Printing receipt automatically")
            printReceiptUseCase.invoke(
                saleId = saleId,
                transactionMetaData = transactionMetaData,
                isAutomaticPrint = true,
            )
                .collect { state ->
                    Log.v("Transforming print state $state")
                    // The button is set visible for every relayed state, because this branch runs
                    // only when printing is enabled.
                    collector.emit(
                        SetupPrintState(
                            printButtonVisible = true,
                            printState = state,
                            orderHasGiftCards = orderHasGiftCards,
                        ),
                    )
                    if (orderHasGiftCards) {
                        // A gift card printing failure is only logged, so the receipt states keep
                        // flowing to the collector.
                        runCatching { printerApi.printGiftCards(saleId) }
                            .onFailure {
                                Log.e("Automatic gift card printing failed", it)
                            }
                    }
                }
        }
    }

    /**
     * Returns false without asking the API whenever printing is off or not configured.
     */
    private suspend fun isFiscalPrinterAvailable(): Boolean = if (
        isPrintingEnabledAndConfigured()
    ) {
        printerApi.isFiscalPrinterInstalled()
    } else {
        false
    }

    private fun isPrintingEnabledAndConfigured(): Boolean =
        printerApi.isPrintingFeatureEnabled() &&
                printerApi.isReceiptPrintingConfigured()

    /**
     * The defaults (hidden button, default print state, no gift cards) are exactly what the first
     * emission sends.
     */
    data class SetupPrintState(
        val printButtonVisible: Boolean = false,
        val printState: PrintReceiptUseCase.PrintState = PrintReceiptUseCase.PrintState(),
        val orderHasGiftCards: Boolean = false,
    )
}
