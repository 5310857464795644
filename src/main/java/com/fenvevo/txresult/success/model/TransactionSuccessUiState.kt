/*
 * Immutable state for the transaction success screen: the formatted total plus flags and optional
 * details that decide which buttons and sections appear.
 */
package com.fenvevo.txresult.success.model

/**
 * The defaults give an empty amount, all buttons hidden and no optional details.
 */
data class TransactionSuccessUiState(
    val totalAmount: String = "",
    val isAmountNegative: Boolean = false,
    val showPrintButton: Boolean = false,
    val showPrintGiftCardButton: Boolean = false,
    val showQrCodeButton: Boolean = false,
    val printingInProgress: Boolean = false,
    val cashInfo: CashInfo? = null,
    val tipInfo: TipInfo? = null,
    val transactionSuccessNotification: TransactionSuccessNotification? = null,
    val doneButtonInfo: DoneButtonInfo? = null,
    val buttonLayout: ButtonLayout = ButtonLayout.FROM_XML,
    val loyaltyInfo: LoyaltyInfo = LoyaltyInfo.NotEnabled,
)
