package com.fenvevo.receipts.core

import com.fenvevo.receipts.core.data.model.receipt.ReceiptUrls
import com.fenvevo.receipts.core.data.model.receipt.RequestReceiptResponse

/** The receipts of a transaction (by its code): their URLs, or a receipt sent to the customer. */
interface ReceiptsService {
    fun getReceiptUrls(transactionCode: String, responseListener: ResultCallback<ReceiptUrls>)
    fun requestReceipt(
        transactionCode: String,
        email: String?,
        phoneNumber: String?,
        responseListener: ResultCallback<RequestReceiptResponse>,
    )
}
