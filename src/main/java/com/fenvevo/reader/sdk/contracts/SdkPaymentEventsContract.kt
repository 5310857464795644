package com.fenvevo.reader.sdk.contracts

import com.fenvevo.contract.contracts.PaymentEventsContract
import javax.inject.Inject

/** The SDK leaves offline payment events to the offline module's own processor. */
class SdkPaymentEventsContract @Inject constructor() : PaymentEventsContract {
    override fun canHandleOfflinePaymentEvents() = true
}
