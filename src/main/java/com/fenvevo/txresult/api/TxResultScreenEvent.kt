/*
 * TxResultApiImpl.sendEvent posts these events to the host's event bus, where the host tells them
 * apart by their type.
 */
package com.fenvevo.txresult.api

import com.fenvevo.txresult.api.model.ButtonAction

/** What a result screen tells its host. */
sealed interface TxResultScreenEvent {
    data class TxFailedActionEvent(val buttonAction: ButtonAction) : TxResultScreenEvent
    data class TxSuccessScreenDismissedEvent(val isFinalPayment: Boolean) : TxResultScreenEvent
    data class TxSuccessScreenQrCodeEvent(
        val merchantCode: String,
        val transactionUuid: String,
        val qrCodeDescription: String,
    ) : TxResultScreenEvent
    /**
     * Carries no data, so a single shared instance serves for every dismissal.
     */
    data object TxSuccessScreenSendReceiptEvent : TxResultScreenEvent
}
