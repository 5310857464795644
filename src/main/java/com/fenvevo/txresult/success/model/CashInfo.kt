package com.fenvevo.txresult.success.model

/**
 * Details to display regarding cash transactions.
 */
sealed interface CashInfo {

    /**
     * Specifies the paid amount and the cash that should be given back to the customer.
     */
    data class CashPaymentInfo(
        val cashPaid: String,
        val cashBack: String,
    ) : CashInfo

    /**
     * Unlike CashPaymentInfo, this carries no amounts to display.
     */
    data object CFTCashInfo : CashInfo
}
