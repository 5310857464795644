package com.fenvevo.contract.contracts

/** What the host (app or SDK) lets the payment event processors do. */
interface PaymentEventsContract {
    fun canHandleOfflinePaymentEvents(): Boolean
}
