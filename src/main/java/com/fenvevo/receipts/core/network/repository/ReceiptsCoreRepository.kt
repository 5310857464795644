package com.fenvevo.receipts.core.network.repository

import com.fenvevo.receipts.core.ResultCallback
import com.fenvevo.receipts.core.network.model.ReceiptURLsResponseApiModel
import com.fenvevo.receipts.core.network.model.RequestReceiptResponseApiModel

/**
 * Both calls report through the callback instead of returning a value. A transaction code may
 * carry a "~"-separated event id after the code.
 */
interface ReceiptsCoreRepository {
    /**
     * Get receipt URLs based on a transaction code from V2 endpoint.
     */
    fun getReceiptURLsByTransactionCodeV2(
        transactionCode: String,
        resultCallback: ResultCallback<ReceiptURLsResponseApiModel>,
    )

    /**
     *  Request a receipt link to be sent to the customer from the V2 endpoint.
     */
    fun requestReceiptByTransactionCodeV2(
        transactionCode: String,
        email: String?,
        phoneNumber: String?,
        resultCallback: ResultCallback<RequestReceiptResponseApiModel>,
    )
}
