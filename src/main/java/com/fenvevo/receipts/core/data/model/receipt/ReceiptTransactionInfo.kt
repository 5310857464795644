/*
 * A transaction's code and its event id, which may be absent.
 */
package com.fenvevo.receipts.core.data.model.receipt

data class ReceiptTransactionInfo(val transactionCode: String, val transactionEventId: Long?)
