/*
 * Splits a combined transaction code and forwards both receipt requests to the API client with the
 * current merchant code. Each public method first runs extractTransactionInfo, which turns
 * "CODE~EVENT" into a plain code plus an optional numeric event id. It then passes that code, the
 * event id, the merchant code from UserDetailsProvider and the caller's callback straight to the
 * matching ReceiptsCoreApiClient method. The request method also wraps the email and phone number
 * into a RequestReceiptBodyApiModel.
 */
package com.fenvevo.receipts.core.network.repository

import com.fenvevo.core.tmp.bridge.user.UserDetailsProvider
import com.fenvevo.receipts.core.ResultCallback
import com.fenvevo.receipts.core.data.model.receipt.ReceiptTransactionInfo
import com.fenvevo.receipts.core.network.api.ReceiptsCoreApiClient
import com.fenvevo.receipts.core.network.model.ReceiptURLsResponseApiModel
import com.fenvevo.receipts.core.network.model.RequestReceiptBodyApiModel
import com.fenvevo.receipts.core.network.model.RequestReceiptResponseApiModel
import javax.inject.Inject

class ReceiptsCoreRepositoryImpl @Inject constructor(
    private val receiptsCoreApiClient: ReceiptsCoreApiClient,
    private val userDetailsProvider: UserDetailsProvider,
) : ReceiptsCoreRepository {

    /**
     * Only the first two pieces after splitting on '~' are used: "T1~42" yields code "T1" and
     * event id 42, "T1~42~7" drops "7", and "T1" with no tilde keeps the whole string and a null
     * event id.
     */
    private fun extractTransactionInfo(transactionCode: String): ReceiptTransactionInfo {
        val parts = transactionCode.split("~")

        var transactionEventId: Long? = null
        var code: String = transactionCode

        if (parts.isNotEmpty() && parts.size > 1) {
            code = parts[0]
            // toLong throws NumberFormatException when the second piece is not a valid Long, as in
            // "T1~abc" or "T1~", and nothing here catches it.
            transactionEventId = parts[1].toLong()
        }

        return ReceiptTransactionInfo(
            transactionCode = code,
            transactionEventId = transactionEventId,
        )
    }

    /**
     * Get receipt URLs based on a transaction code for V2 endpoint
     */
    override fun getReceiptURLsByTransactionCodeV2(
        transactionCode: String,
        resultCallback: ResultCallback<ReceiptURLsResponseApiModel>,
    ) {
        // Both the code and the event id from the split are used in this call.
        val transactionInfo = extractTransactionInfo(transactionCode = transactionCode)

        // A null merchant code from UserDetailsProvider is passed as an empty string, so the call
        // is still made and its outcome reaches resultCallback only through the API client.
        receiptsCoreApiClient.getReceiptURLsByTransactionCodeV2(
            transactionCode = transactionInfo.transactionCode,
            merchantCode = userDetailsProvider.merchantCode ?: "",
            transactionEventId = transactionInfo.transactionEventId,
            resultCallback = resultCallback,
        )
    }

    /**
     * Request a receipt link to be sent to the customer for V2 endpoint
     */
    override fun requestReceiptByTransactionCodeV2(
        transactionCode: String,
        email: String?,
        phoneNumber: String?,
        resultCallback: ResultCallback<RequestReceiptResponseApiModel>,
    ) {
        // Same split as the URLs call, so a non-numeric suffix throws here before any request body
        // is built.
        val transactionInfo = extractTransactionInfo(transactionCode = transactionCode)

        receiptsCoreApiClient.requestReceiptByTransactionCodeV2(
            transactionCode = transactionInfo.transactionCode,
            merchantCode = userDetailsProvider.merchantCode ?: "",
            transactionEventId = transactionInfo.transactionEventId,
            body = RequestReceiptBodyApiModel(
                email = email,
                mobile = phoneNumber,
            ),
            resultCallback = resultCallback,
        )
    }
}
