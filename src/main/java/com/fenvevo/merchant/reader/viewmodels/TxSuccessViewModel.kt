/*
 * Drives a transaction-success screen: it reads screen data from saved state, turns a countdown
 * into a Close event and logs a fiscalization journal entry. A state flow gates the countdown, and
 * because transformLatest restarts on each new value, setting it to false cancels a running
 * countdown. The logging call reads isPrintingSuccessful at launch time, so set that flag first.
 */
package com.fenvevo.merchant.reader.viewmodels

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fenvevo.base.network.serverdriven.cube.model.Screen
import com.fenvevo.fiscalizationeventjournal.contract.LogNoOriginalReceiptPrintedEventUseCase
import com.fenvevo.merchant.reader.txresult.domain.usecase.RunTxResultTimerUseCase
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

class TxSuccessViewModel @AssistedInject internal constructor(
    @Assisted private val savedStateHandle: SavedStateHandle,
    private val logNoOriginalReceiptPrintedEventUseCase: LogNoOriginalReceiptPrintedEventUseCase,
    private val runTxResultTimer: RunTxResultTimerUseCase,
) : ViewModel() {
    var isPrintingSuccessful: Boolean = false

    private val isScreenTimerActive = MutableStateFlow(true)

    /**
     * Shared while collected and kept for 5 seconds after the last subscriber leaves, so a short
     * resubscription keeps the same countdown; with replay 0, a late subscriber misses a Close
     * already emitted.
     */
    val txScreenEventFlow: SharedFlow<TxScreenEvent> = isScreenTimerActive
        .transformLatest { isActive ->
            if (isActive) {
                // Only the tick that reaches 0 becomes Close; every other tick is dropped.
                emitAll(runTxResultTimer().mapNotNull { secondsLeft ->
                    if (secondsLeft == 0) TxScreenEvent.Close else null
                })
            } else {
                emitAll(emptyFlow())
            }
        }
        .shareIn(viewModelScope, SharingStarted.WhileSubscribed(5000), replay = 0)

    val screenData: Screen? = savedStateHandle.get<Screen>("SCREEN_DATA_ARG")

    fun handleFiscalizationEventJournal(currentSaleId: String?, transactionCode: String?) {
        viewModelScope.launch {
            logNoOriginalReceiptPrintedEventUseCase(
                isPrintingSuccessful,
                currentSaleId,
                transactionCode,
            )
        }
    }

    fun stopScreenTimer() {
        // Nothing here sets it back to true, so the countdown cannot restart.
        isScreenTimerActive.value = false
    }

    @AssistedFactory
    interface Factory {
        fun create(savedStateHandle: SavedStateHandle): TxSuccessViewModel
    }
}
