package com.fenvevo.txresult.success.model

import androidx.annotation.StringRes

/** The done button: its countdown progress and whether it ends the sale or goes to the next payment. */
data class DoneButtonInfo(
    val progressEnabled: Boolean = false,
    val progressSeconds: Int = 0,
    val isLastPaymentInSale: Boolean = true,
)

/** The formatted tip of the transaction. */
data class TipInfo(val tipAmount: String)

/** A notification shown above the buttons; without a title the toast keeps its earlier one. */
data class TransactionSuccessNotification(
    @StringRes val titleStringRes: Int?,
    @StringRes val messageStringRes: Int,
)

/** One-off events of the success screen. */
sealed interface TransactionSuccessUiEvent {
    data object RequestBluetoothPermissionEvent : TransactionSuccessUiEvent
}
