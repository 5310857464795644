/*
 * Defines the success screen's state steps as function objects. Each takes the current
 * TransactionSuccessUiState and returns a changed copy. Stateless steps are singletons; steps that
 * need data or the view model are classes built per change. Some of them read the done button from
 * the view model's uiState instead of from the state they receive. Typed wrappers at the end sort
 * the outcomes of the print and printer-setup use cases into success or failure.
 */
package com.fenvevo.txresult.success

import com.fenvevo.txresult.api.model.TransactionSuccessScreenData
import com.fenvevo.txresult.success.model.CashInfo
import com.fenvevo.txresult.success.model.DoneButtonInfo
import com.fenvevo.txresult.success.model.TransactionSuccessNotification
import com.fenvevo.txresult.success.model.TransactionSuccessUiState
import com.fenvevo.txresult.usecase.PrintReceiptUseCase
import com.fenvevo.txresult.usecase.SetupPrintingUseCase

/** The reducers of TransactionSuccessViewModel's state, and the results of its printing use cases. */
internal typealias UiStateReducer = (TransactionSuccessUiState) -> TransactionSuccessUiState

/**
 * Drops the notification and clears the printing flag together, unlike DismissNotificationUiState,
 * which leaves printing as it was.
 */
internal object ClearPrinterErrorUiState : UiStateReducer {
    override fun invoke(state: TransactionSuccessUiState) =
        state.copy(transactionSuccessNotification = null, printingInProgress = false)
}

internal object DismissNotificationUiState : UiStateReducer {
    override fun invoke(state: TransactionSuccessUiState) = state.copy(transactionSuccessNotification = null)
}

internal object GiftCardsPrintingUiState : UiStateReducer {
    override fun invoke(state: TransactionSuccessUiState) = state.copy(printingInProgress = true)
}

internal object GiftCardsPrintedUiState : UiStateReducer {
    override fun invoke(state: TransactionSuccessUiState) = state.copy(printingInProgress = false)
}

/** One second of the screen timeout has passed: the done button shows the countdown. */
internal class TimeoutUiStateReducer(
    private val viewModelInstance: TransactionSuccessViewModel,
    private val countDown: Int,
) : UiStateReducer {
    /**
     * Starts from the done button in the view model's uiState, not from state. When that is null
     * the defaults apply, so countDown 5 gives progressEnabled true, progressSeconds 5 and
     * isLastPaymentInSale true.
     */
    override fun invoke(state: TransactionSuccessUiState) = state.copy(
        doneButtonInfo = (viewModelInstance.uiState.value.doneButtonInfo ?: DoneButtonInfo())
            .copy(progressEnabled = true, progressSeconds = countDown),
    )
}

/** A print job failed: its notification shows and the countdown stops. */
internal class PrintJobFailedReducer(
    private val titleResId: Int?,
    private val messageResId: Int,
    private val viewModelInstance: TransactionSuccessViewModel,
) : UiStateReducer {
    /**
     * A null done button in the view model's uiState stays null here; otherwise only its countdown
     * is switched off, and progressSeconds is kept.
     */
    override fun invoke(state: TransactionSuccessUiState) = state.copy(
        transactionSuccessNotification = TransactionSuccessNotification(titleResId, messageResId),
        printingInProgress = false,
        doneButtonInfo = viewModelInstance.uiState.value.doneButtonInfo?.copy(progressEnabled = false),
    )
}

/** New screen data: the amount, cash and tip details, the done button and the loyalty layout. */
internal class UpdateScreenDataReducer(
    private val screenData: TransactionSuccessScreenData,
    private val viewModelInstance: TransactionSuccessViewModel,
    private val formattedTotal: String,
    private val cashInfo: CashInfo?,
) : UiStateReducer {
    /**
     * Runs with the view model as receiver. isAmountNegative uses only the sign, so -2.50 gives
     * true and 0 gives false. The done button is rebuilt from defaults, which clears any countdown
     * in progress.
     */
    override fun invoke(state: TransactionSuccessUiState) = with(viewModelInstance) {
        state.copy(
            totalAmount = formattedTotal,
            isAmountNegative = screenData.totalAmount.signum() < 0,
            cashInfo = cashInfo,
            tipInfo = screenData.additionalTransactionDetails?.asTipInfo(),
            showQrCodeButton = receiptQrCodeAvailableUseCase(),
            doneButtonInfo = DoneButtonInfo(isLastPaymentInSale = currentSaleProvider.isFinalPayment()),
            buttonLayout = getButtonLayoutForUiState(),
            loyaltyInfo = getLoyaltyInfoForUiState(),
        )
    }
}

internal sealed interface PrintReceiptResult {
    data class SuccessResult(val printerStatus: PrintReceiptUseCase.PrintState) : PrintReceiptResult
    data class FailureResult(val printerError: PrintReceiptUseCase.PrinterError) : PrintReceiptResult
}

internal sealed interface SetupPrintingResult {
    data class SuccessResult(val printerStatus: SetupPrintingUseCase.SetupPrintState) : SetupPrintingResult
    data class FailureResult(val printerError: PrintReceiptUseCase.PrinterError) : SetupPrintingResult
}

/**
 * Any printer error makes a FailureResult; otherwise the whole state becomes a SuccessResult, even
 * an in-progress one with no error.
 */
internal fun PrintReceiptUseCase.PrintState.toResult(): PrintReceiptResult =
    printerError?.let { PrintReceiptResult.FailureResult(it) } ?: PrintReceiptResult.SuccessResult(this)

/**
 * Only the nested printState's error counts, so a setup state without one is a SuccessResult.
 */
internal fun SetupPrintingUseCase.SetupPrintState.toResult(): SetupPrintingResult =
    printState.printerError?.let { SetupPrintingResult.FailureResult(it) } ?: SetupPrintingResult.SuccessResult(this)
