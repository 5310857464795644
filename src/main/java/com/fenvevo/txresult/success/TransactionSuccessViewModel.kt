/*
 * Drives the screen shown after a successful transaction. It turns the incoming screen data into
 * UI state, runs an optional auto-dismiss countdown, sets up and runs receipt and gift card
 * printing, and forwards navigation events to TxResultApi. The view reads state from the uiState
 * StateFlow, which every change updates through reducer functions; one-off requests such as the
 * Bluetooth permission prompt travel through a channel exposed as events. updateScreenData must
 * run before handlePrintingSetup or printReceipt, because both read the screen data it stores.
 * Several calls cancel the one shared countdown job, and a countdown that runs out calls dismiss.
 */
package com.fenvevo.txresult.success

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.fenvevo.android.logging.Log
import com.fenvevo.base.common.util.ResourceProvider
import com.fenvevo.coffeeshop.api.CoffeeshopApi
import com.fenvevo.core.tmp.bridge.user.UserDetailsProvider
import com.fenvevo.core.validatorsformatters.currency.BigDecimalUtils
import com.fenvevo.core.validatorsformatters.currency.LocalMoneyFormatUtils
import com.fenvevo.fiscalizationeventjournal.contract.LogNoOriginalReceiptPrintedEventUseCase
import com.fenvevo.loyalty.usecase.GetLoyaltySchemeUseCase
import com.fenvevo.loyalty.usecase.GetLoyaltySignUpUrlUseCase
import com.fenvevo.loyalty.usecase.IsLoyaltyOnCheckoutSuccessScreenEnabledUseCase
import com.fenvevo.print.contract.helper.FailureReasonStringMapper
import com.fenvevo.print.contract.model.FailureReason
import com.fenvevo.receipt.contract.CurrentSaleProvider
import com.fenvevo.receipt.contract.ReceiptQrCodeAvailableUseCase
import com.fenvevo.txresult.R
import com.fenvevo.txresult.api.TxResultApi
import com.fenvevo.txresult.api.TxResultScreenEvent
import com.fenvevo.txresult.api.model.AdditionalTransactionDetails
import com.fenvevo.txresult.api.model.CashAdditionalTransactionDetails
import com.fenvevo.txresult.api.model.CashCftAdditionalTransactionDetails
import com.fenvevo.txresult.api.model.TipAdditionalTransactionDetails
import com.fenvevo.txresult.api.model.TransactionSuccessScreenData
import com.fenvevo.txresult.success.model.ButtonLayout
import com.fenvevo.txresult.success.model.CashInfo
import com.fenvevo.txresult.success.model.DoneButtonInfo
import com.fenvevo.txresult.success.model.LoyaltyInfo
import com.fenvevo.txresult.success.model.TipInfo
import com.fenvevo.txresult.success.model.TransactionSuccessNotification
import com.fenvevo.txresult.success.model.TransactionSuccessUiEvent
import com.fenvevo.txresult.success.model.TransactionSuccessUiState
import com.fenvevo.txresult.usecase.GetSuccessScreenTimeoutMillisUseCase
import com.fenvevo.txresult.usecase.OpenDrawerIfNeededUseCase
import com.fenvevo.txresult.usecase.PrintGiftCardsUseCase
import com.fenvevo.txresult.usecase.PrintReceiptUseCase
import com.fenvevo.txresult.usecase.SetupPrintingUseCase
import java.math.BigDecimal
import java.util.Optional
import javax.inject.Inject
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlin.jvm.optionals.getOrNull
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * The coffeeshopApi dependency is optional: when the Optional is empty, each resetTransaction call
 * in this class is skipped and the rest of the flow runs unchanged.
 */
class TransactionSuccessViewModel(
    private val txResultApi: TxResultApi,
    private val setupPrintingUseCase: SetupPrintingUseCase,
    private val printReceiptUseCase: PrintReceiptUseCase,
    private val printGiftCardsUseCase: PrintGiftCardsUseCase,
    private val failureReasonStringMapper: FailureReasonStringMapper,
    private val getSuccessScreenTimeoutMillisUseCase: GetSuccessScreenTimeoutMillisUseCase,
    internal val receiptQrCodeAvailableUseCase: ReceiptQrCodeAvailableUseCase,
    private val logNoOriginalReceiptPrintedEventUseCase: LogNoOriginalReceiptPrintedEventUseCase,
    private val userDetailsProvider: UserDetailsProvider,
    internal val currentSaleProvider: CurrentSaleProvider,
    private val resourceProvider: ResourceProvider,
    private val isLoyaltyOnCheckoutSuccessScreenEnabledUseCase: IsLoyaltyOnCheckoutSuccessScreenEnabledUseCase,
    private val getLoyaltySchemeUseCase: GetLoyaltySchemeUseCase,
    private val getLoyaltySignUpUrlUseCase: GetLoyaltySignUpUrlUseCase,
    private val coffeeshopApi: Optional<CoffeeshopApi>,
    private val openDrawerIfNeededUseCase: OpenDrawerIfNeededUseCase,
) : ViewModel() {

    /**
     * Holds the running countdown, if any. Printing, the QR and send-receipt screens, printer
     * errors and stopProgressCountdown cancel it and set it to null, so the screen stops
     * auto-dismissing once the user acts.
     */
    private var countDownJob: Job? = null

    /**
     * Reported to the fiscalization journal as wasReceiptPrinted. It becomes true after a
     * successful printReceipt emission and also when the send-receipt screen is opened, and it
     * never resets to false.
     */
    private var isPrintingSuccessful: Boolean = false

    /**
     * Set only by a non-null updateScreenData call. handleFiscalizationEventJournal checks
     * isInitialized before reading it, but the printing paths read it directly and throw if it was
     * never set.
     */
    private lateinit var transactionSuccessScreenData: TransactionSuccessScreenData

    private val _uiState = MutableStateFlow(TransactionSuccessUiState())
    val uiState: StateFlow<TransactionSuccessUiState> = _uiState.asStateFlow()

    /**
     * Starts as true so that auto printing runs on first collection. cancelAutoPrinting switches
     * it to false, and handlePrintingSetup skips every false value.
     */
    private val _shouldAutoPrintFlow = MutableStateFlow(true)
    /**
     * A default Channel() has rendezvous capacity, so send suspends until a collector of events
     * takes the value. Because it is read through receiveAsFlow, each event reaches only one
     * collector.
     */
    private val _eventChannel = Channel<TransactionSuccessUiEvent>()
    val events: Flow<TransactionSuccessUiEvent> = _eventChannel.receiveAsFlow()

    // Emits one tick per second of the screen timeout, then null once it has elapsed
    private val tickerFlow: Flow<Int?> = flow {
        // The timeout is truncated to whole seconds. For example, 5000 ms emits 1..5 with one
        // second between them and then null, and 1500 ms emits only 1. Below 1000 ms the loop is
        // empty and null is emitted at once. The flow is cold, so the use case is read again each
        // time it is collected.
        for (i in 1..getSuccessScreenTimeoutMillisUseCase().toDuration(DurationUnit.MILLISECONDS).inWholeSeconds.toInt()) {
            emit(i)
            delay(COUNTDOWN_INTERVAL_MILLIS)
        }
        emit(null)
    }

    /**
     * Maps cash details to what the screen shows. A plain cash payment yields formatted paid and
     * change amounts unless cashPaid is zero. A CFT cash detail yields a marker only when
     * cashReturned is non-zero. Any other detail type yields null, and so does a zero amount.
     */
    private fun AdditionalTransactionDetails.asCashInfo(): CashInfo? {
        return when (this) {
            is CashAdditionalTransactionDetails -> {
                if (!BigDecimalUtils.equals(cashPaid, BigDecimal.ZERO)) {
                    // The currency comes from the stored screen data, so this runs only after
                    // updateScreenData has assigned it.
                    CashInfo.CashPaymentInfo(
                        cashPaid = LocalMoneyFormatUtils.formatAmount(
                            cashPaid,
                            transactionSuccessScreenData.currency,
                        ),
                        cashBack = LocalMoneyFormatUtils.formatAmount(
                            cashBack,
                            transactionSuccessScreenData.currency,
                        ),
                    )
                } else {
                    null
                }
            }

            is CashCftAdditionalTransactionDetails -> {
                if (!BigDecimalUtils.equals(cashReturned, BigDecimal.ZERO)) {
                    CashInfo.CFTCashInfo
                } else {
                    null
                }
            }

            else -> {
                null
            }
        }
    }

    /**
     * Only tip details produce a TipInfo, and the amount is formatted in the screen data's
     * currency. Every other subtype gives null.
     */
    fun AdditionalTransactionDetails.asTipInfo(): TipInfo? {
        return if (this is TipAdditionalTransactionDetails) {
            TipInfo(
                tipAmount = LocalMoneyFormatUtils.formatAmount(
                    this.tipAmount,
                    transactionSuccessScreenData.currency,
                )
            )
        } else {
            null
        }
    }

    /**
     * Picks the button arrangement: FROM_XML when loyalty on the success screen is off or no
     * scheme exists, VERTICAL when a scheme has no reward, and HORIZONTAL when it has one.
     */
    fun getButtonLayoutForUiState(): ButtonLayout {
        if (!isLoyaltyOnCheckoutSuccessScreenEnabledUseCase.invoke()) return ButtonLayout.FROM_XML
        val scheme = getLoyaltySchemeUseCase.invoke()
        return when {
            scheme == null -> ButtonLayout.FROM_XML
            scheme.reward == null -> ButtonLayout.VERTICAL
            else -> ButtonLayout.HORIZONTAL
        }
    }

    /**
     * Mirrors getButtonLayoutForUiState. Enabled is returned only when the feature is on and a
     * scheme with a non-null reward exists. Without a current sale, the sign-up lookup receives a
     * null identifier, and a null URL becomes an empty string.
     */
    fun getLoyaltyInfoForUiState(): LoyaltyInfo {
        if (!isLoyaltyOnCheckoutSuccessScreenEnabledUseCase.invoke()) {
            return LoyaltyInfo.NotEnabled
        }

        val scheme = getLoyaltySchemeUseCase.invoke() ?: return LoyaltyInfo.NotEnabled
        val schemeReward = scheme.reward ?: return LoyaltyInfo.NotEnabled
        val sale = currentSaleProvider.getCurrentSale()

        return LoyaltyInfo.Enabled(
            rewardStructure = scheme.rewardStructure,
            signupPromotion = scheme.signupPromotion,
            reward = schemeReward,
            receiptImageUrl = getLoyaltySignUpUrlUseCase.invoke(sale?.identifier).orEmpty()
        )
    }

    /**
     * Cancelling first keeps a single countdown alive, and a restart always counts from 1 again.
     * Each tick is passed with the count to TimeoutUiStateReducer, and the final null calls
     * dismiss. The job runs in viewModelScope, so it also stops when the model is cleared.
     */
    private fun startScreenTimeout() {
        countDownJob?.cancel()
        countDownJob = tickerFlow
            .onEach { countDown ->
                if (countDown == null) {
                    dismiss()
                } else {
                    updateUiState(
                        TimeoutUiStateReducer(
                            viewModelInstance = this@TransactionSuccessViewModel,
                            countDown = countDown,
                        )
                    )
                }
            }.launchIn(viewModelScope)
    }

    /**
     * All state changes pass through MutableStateFlow.update, which reapplies the reducer if
     * another update lands at the same time, so a reducer should be free of side effects.
     */
    private fun updateUiState(reducer: (TransactionSuccessUiState) -> TransactionSuccessUiState) {
        _uiState.update(reducer)
    }

    /**
     * Any printer error stops the countdown, which keeps the screen from dismissing over an error,
     * and applies ClearPrinterErrorUiState before the case-specific change. It suspends because
     * the permission case waits on the rendezvous channel.
     */
    private suspend fun updateUiStateForPrinterError(printerError: PrintReceiptUseCase.PrinterError) {
        countDownJob?.cancel()
        countDownJob = null
        updateUiState(
            ClearPrinterErrorUiState
        )

        when (printerError) {
            // No notification here; the view is asked to request the Bluetooth permission. This
            // send suspends until the events flow is collected.
            PrintReceiptUseCase.PrinterError.RequiresPermission -> {
                _eventChannel.send(
                    TransactionSuccessUiEvent.RequestBluetoothPermissionEvent,
                )
            }

            PrintReceiptUseCase.PrinterError.InsufficientTransactionData -> {
                // This case, and the two after it, shows a print alert and turns off progress on
                // the done button. The button is read from uiState.value, and a null button stays
                // null.
                updateUiState {
                    it.copy(
                        transactionSuccessNotification = TransactionSuccessNotification(
                            titleStringRes = R.string.sumup_receipt_alert_title_print,
                            messageStringRes = R.string.sumup_txresult_print_missing_transaction_data_message,
                        ),
                        doneButtonInfo = uiState.value.doneButtonInfo?.copy(progressEnabled = false)
                    )
                }
            }

            PrintReceiptUseCase.PrinterError.PrintingTimedOut -> {
                updateUiState {
                    it.copy(
                        transactionSuccessNotification = TransactionSuccessNotification(
                            titleStringRes = R.string.sumup_receipt_alert_title_print,
                            messageStringRes = R.string.sumup_txresult_print_timed_out_message,
                        ),
                        doneButtonInfo = uiState.value.doneButtonInfo?.copy(progressEnabled = false)
                    )
                }
            }

            PrintReceiptUseCase.PrinterError.ReceiptDownloadFailed -> {
                updateUiState {
                    it.copy(
                        transactionSuccessNotification = TransactionSuccessNotification(
                            titleStringRes = R.string.sumup_receipt_alert_title_print,
                            messageStringRes = R.string.sumup_txresult_print_receipt_download_failed_message,
                        ),
                        doneButtonInfo = uiState.value.doneButtonInfo?.copy(progressEnabled = false)
                    )
                }
            }

            is PrintReceiptUseCase.PrinterError.PrintJobFailed -> {
                // The failure reason is mapped to string resources first, and
                // PrintJobFailedReducer then applies those resources.
                val titleResId = failureReasonStringMapper.getTitleForFailureReason(printerError.reason)
                val messageResId = failureReasonStringMapper.getMessageForFailureReason(printerError.reason)

                updateUiState(
                    PrintJobFailedReducer(
                        titleResId = titleResId,
                        messageResId = messageResId,
                        viewModelInstance = this
                    )
                )
            }
        }
    }

    /**
     * tryEmit on a MutableStateFlow always succeeds. A false value sent while handlePrintingSetup
     * is still collecting a setup flow is handled only after that collection ends, so it does not
     * stop a setup already underway.
     */
    fun cancelAutoPrinting() {
        _shouldAutoPrintFlow.tryEmit(false)
    }

    /**
     * The coffeeshop transaction is reset before the dismissed event is sent, and the event
     * carries whether this sale was the final payment.
     */
    fun dismiss() = viewModelScope.launch {
        coffeeshopApi.getOrNull()?.resetTransaction()
        txResultApi.sendEvent(
            TxResultScreenEvent.TxSuccessScreenDismissedEvent(
                isFinalPayment = currentSaleProvider.isFinalPayment()
            )
        )
    }

    /**
     * Converts the millisecond timeout to Int for use as a progress maximum; the value is not
     * rounded to seconds as in tickerFlow.
     */
    fun getMaxProgressMillis(): Int = getSuccessScreenTimeoutMillisUseCase().toInt()

    /**
     * Journals whether the original receipt was printed. If screen data never arrived, the
     * transaction code is sent as null; a missing sale also gives a null identifier.
     */
    fun handleFiscalizationEventJournal() {
        viewModelScope.launch {
            logNoOriginalReceiptPrintedEventUseCase.invoke(
                wasReceiptPrinted = isPrintingSuccessful,
                transactionIdentifier = currentSaleProvider.getCurrentSale()?.identifier,
                transactionCode = if (::transactionSuccessScreenData.isInitialized) transactionSuccessScreenData.transactionMetaData.transactionCode else null
            )
        }
    }

    /**
     * Returns the Job collecting the auto-print flag in viewModelScope. Each true value runs
     * printing setup with the current sale id, or an empty id without a sale, and maps each
     * emitted setup state through toResult: failures go to the printer error path, and successes
     * update the print buttons.
     */
    fun handlePrintingSetup() = _shouldAutoPrintFlow.onEach { shouldAutoPrint ->
        if (!shouldAutoPrint) return@onEach
        val transactionIdentifier = currentSaleProvider.getCurrentSale()?.identifier.orEmpty()
        setupPrintingUseCase.invoke(
            saleId = transactionIdentifier,
            transactionMetaData = transactionSuccessScreenData.transactionMetaData,
            isFinalPayment = currentSaleProvider.isFinalPayment(),
        ).map { it.toResult() }.collect { setupPrintingResult ->
            when (setupPrintingResult) {
                is SetupPrintingResult.FailureResult -> {
                    updateUiStateForPrinterError(printerError = setupPrintingResult.printerError)
                }

                is SetupPrintingResult.SuccessResult -> {
                    printingStatusChanged(setupPrintingResult.printerStatus)
                }
            }
        }
    }.launchIn(viewModelScope)

    /**
     * Updates button visibility from the setup state, then forwards the nested print state to the
     * other overload, which updates the progress flag.
     */
    private fun printingStatusChanged(printerStatus: SetupPrintingUseCase.SetupPrintState) {
        updateUiState {
            it.copy(showPrintButton = printerStatus.printButtonVisible, showPrintGiftCardButton = printerStatus.orderHasGiftCards)
        }
        printingStatusChanged(printerStatus.printState)
    }

    private fun printingStatusChanged(printerStatus: PrintReceiptUseCase.PrintState) =
        updateUiState { it.copy(printingInProgress = printerStatus.printingInProgress) }

    /** Collects the state in the caller's coroutine (the view's STARTED span) without suspending it. */
    suspend fun observeUiState(action: (TransactionSuccessUiState) -> Unit) {
        // Unlike observeUiState, this delivers the one-off events, so each event the channel hands
        // over is processed once by this collector.
        CoroutineScope(currentCoroutineContext()).launch { uiState.collect { action(it) } }
    }

    suspend fun observeUiStateEvents(action: (TransactionSuccessUiEvent) -> Unit) {
        CoroutineScope(currentCoroutineContext()).launch { events.collect { action(it) } }
    }

    /**
     * The state change is left entirely to DismissNotificationUiState.
     */
    fun notificationDismissed() {
        updateUiState(
            DismissNotificationUiState
        )
    }

    override fun onCleared() {
        // viewModelScope is already cancelled while the model is being cleared, so the reset runs
        // in a separate Main.immediate scope, which starts at once when already on the main
        // thread.
        CoroutineScope(Dispatchers.Main.immediate).launch {
            coffeeshopApi.getOrNull()?.resetTransaction()
        }
        super.onCleared()
        // The countdown also ran in viewModelScope; cancelling and dropping it here keeps the
        // field consistent with the other clear paths.
        countDownJob?.cancel()
        countDownJob = null
    }

    /**
     * Stops the countdown so that the screen does not dismiss while the QR screen is requested. A
     * missing merchant code or sale identifier is sent as an empty string.
     */
    fun openQrCodeScreen() = viewModelScope.launch {
        countDownJob?.cancel()
        countDownJob = null
        txResultApi.sendEvent(
            TxResultScreenEvent.TxSuccessScreenQrCodeEvent(
                merchantCode = userDetailsProvider.merchantCode ?: "",
                transactionUuid = currentSaleProvider.getCurrentSale()?.identifier ?: "",
                qrCodeDescription = resourceProvider.getString(R.string.sumup_mobile_payments_qr_scan),
            )
        )
    }

    /**
     * Opening the send-receipt screen resets the coffeeshop transaction and counts as a receipt
     * having been provided, so the fiscalization journal then reports it as printed.
     */
    fun openSendReceiptScreen() = viewModelScope.launch {
        coffeeshopApi.getOrNull()?.resetTransaction()
        countDownJob?.cancel()
        countDownJob = null
        isPrintingSuccessful = true
        txResultApi.sendEvent(
            TxResultScreenEvent.TxSuccessScreenSendReceiptEvent
        )
    }

    /**
     * The printing state is applied before the call and the printed state after it succeeds. A
     * throwable from the use case is mapped to a PrintJobFailed error with an Unknown reason, so
     * the user sees the generic print failure alert.
     */
    fun printGiftCards() = viewModelScope.launch {
        countDownJob?.cancel()
        countDownJob = null
        val transactionIdentifier = currentSaleProvider.getCurrentSale()?.identifier.orEmpty()

        updateUiState(
            GiftCardsPrintingUiState
        )

        runCatching {
            printGiftCardsUseCase.invoke(saleId = transactionIdentifier)
        }.onSuccess {
            updateUiState(
                GiftCardsPrintedUiState
            )
        }.onFailure {
            updateUiStateForPrinterError(
                PrintReceiptUseCase.PrinterError.PrintJobFailed(FailureReason.Unknown)
            )
        }
    }

    /**
     * The print flow can emit several states. Each is mapped by toResult: a failure goes through
     * the printer error path, and each success marks the receipt as printed and updates the
     * progress flag, so one successful emission is enough for the journal.
     */
    fun printReceipt() = viewModelScope.launch {
        countDownJob?.cancel()
        countDownJob = null
        val transactionIdentifier = currentSaleProvider.getCurrentSale()?.identifier.orEmpty()

        printReceiptUseCase.invoke(
            saleId = transactionIdentifier,
            transactionMetaData = transactionSuccessScreenData.transactionMetaData
        ).map { it.toResult() }.collect { printReceiptResult ->
            when (printReceiptResult) {
                is PrintReceiptResult.FailureResult -> {
                    updateUiStateForPrinterError(printerError = printReceiptResult.printerError)
                }

                is PrintReceiptResult.SuccessResult -> {
                    isPrintingSuccessful = true
                    printingStatusChanged(printReceiptResult.printerStatus)
                }
            }
        }
    }

    /**
     * Stops the countdown and resets the done button. The two positional arguments fill the first
     * two parameters of DoneButtonInfo's copy. When no button exists yet, a default
     * DoneButtonInfo() is used.
     */
    fun stopProgressCountdown() {
        countDownJob?.cancel()
        countDownJob = null
        updateUiState {
            it.copy(
                doneButtonInfo = uiState.value.doneButtonInfo?.copy(
                    false,
                    0
                ) ?: DoneButtonInfo(),
            )
        }
    }

    fun updateScreenData(
        transactionSuccessScreenData: TransactionSuccessScreenData?
    ) {
        // Null data only logs a warning. State, countdown and the stored data stay unchanged, so a
        // later printing call can still find the data missing.
        if (transactionSuccessScreenData == null) {
            Log.w("No transaction success screen data provided!")
            return
        }

        // The data must be stored before asCashInfo runs, because that extension formats amounts
        // with the stored currency.
        this.transactionSuccessScreenData = transactionSuccessScreenData
        val formattedTotal = LocalMoneyFormatUtils.formatAmount(
            transactionSuccessScreenData.totalAmount,
            transactionSuccessScreenData.currency,
        )

        val cashInfo = transactionSuccessScreenData.additionalTransactionDetails?.asCashInfo()
        // Runs with every cash info result, including null. Whether the drawer opens is decided
        // inside the use case.
        openDrawerIfNeededUseCase(cashInfo)

        updateUiState(
            UpdateScreenDataReducer(
                screenData = transactionSuccessScreenData,
                viewModelInstance = this,
                formattedTotal = formattedTotal,
                cashInfo = cashInfo,
            )
        )
        // The countdown starts only after the state reflects the new data. Calling this again with
        // the timeout flag set restarts the count from 1.
        if (transactionSuccessScreenData.useScreenTimeout) {
            startScreenTimeout()
        }
    }

    companion object {
        private const val COUNTDOWN_INTERVAL_MILLIS = 1000L
    }

    /**
     * Gathers the same dependencies through injection and passes them one-to-one to the view model
     * constructor.
     */
    class TransactionSuccessViewModelFactory @Inject constructor(
        private val txResultApi: TxResultApi,
        private val setupPrintingUseCase: SetupPrintingUseCase,
        private val printReceiptUseCase: PrintReceiptUseCase,
        private val printGiftCardsUseCase: PrintGiftCardsUseCase,
        private val failureReasonStringMapper: FailureReasonStringMapper,
        private val getSuccessScreenTimeoutMillisUseCase: GetSuccessScreenTimeoutMillisUseCase,
        private val receiptQrCodeAvailableUseCase: ReceiptQrCodeAvailableUseCase,
        private val logNoOriginalReceiptPrintedEventUseCase: LogNoOriginalReceiptPrintedEventUseCase,
        private val userDetailsProvider: UserDetailsProvider,
        private val currentSaleProvider: CurrentSaleProvider,
        private val resourceProvider: ResourceProvider,
        private val isLoyaltyOnCheckoutSuccessScreenEnabledUseCase: IsLoyaltyOnCheckoutSuccessScreenEnabledUseCase,
        private val getLoyaltySchemeUseCase: GetLoyaltySchemeUseCase,
        private val getLoyaltySignUpUrlUseCase: GetLoyaltySignUpUrlUseCase,
        private val coffeeshopApi: Optional<CoffeeshopApi>,
        private val openDrawerIfNeededUseCase: OpenDrawerIfNeededUseCase,
    ) : ViewModelProvider.Factory {

        /**
         * modelClass is ignored: a TransactionSuccessViewModel is always built and cast to T, so
         * this factory is meant only for requests for this view model.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return TransactionSuccessViewModel(
                txResultApi = txResultApi,
                setupPrintingUseCase = setupPrintingUseCase,
                printReceiptUseCase = printReceiptUseCase,
                printGiftCardsUseCase = printGiftCardsUseCase,
                failureReasonStringMapper = failureReasonStringMapper,
                getSuccessScreenTimeoutMillisUseCase = getSuccessScreenTimeoutMillisUseCase,
                receiptQrCodeAvailableUseCase = receiptQrCodeAvailableUseCase,
                logNoOriginalReceiptPrintedEventUseCase = logNoOriginalReceiptPrintedEventUseCase,
                userDetailsProvider = userDetailsProvider,
                currentSaleProvider = currentSaleProvider,
                resourceProvider = resourceProvider,
                isLoyaltyOnCheckoutSuccessScreenEnabledUseCase = isLoyaltyOnCheckoutSuccessScreenEnabledUseCase,
                getLoyaltySchemeUseCase = getLoyaltySchemeUseCase,
                getLoyaltySignUpUrlUseCase = getLoyaltySignUpUrlUseCase,
                coffeeshopApi = coffeeshopApi,
                openDrawerIfNeededUseCase = openDrawerIfNeededUseCase
            ) as T
        }
    }

}
