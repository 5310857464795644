package com.fenvevo.checkout.core.models

/** The outcome of paying an order: its details (null until known), and whether it was approved. */
data class Transaction(
    val txInfo: TransactionInfo?,
    val isApproved: Boolean,
    val clientUniqueTransactionId: String?,
) {
    val txCode: String?
        get() = txInfo?.transactionCode
}
