/*
 * Public receipts entry point that forwards each call unchanged to a use case: URL lookups go to
 * GetReceiptURLsByTransactionCodeUseCase and receipt requests go to
 * RequestReceiptByTransactionCodeUseCase. Results arrive only through the supplied ResultCallback,
 * so these methods just return whatever the use case returns. Email and phone number may be null
 * and are passed through as they are.
 */
package com.fenvevo.receipts.core

import com.fenvevo.receipts.core.data.model.receipt.ReceiptUrls
import com.fenvevo.receipts.core.data.model.receipt.RequestReceiptResponse
import com.fenvevo.receipts.core.domain.GetReceiptURLsByTransactionCodeUseCase
import com.fenvevo.receipts.core.domain.RequestReceiptByTransactionCodeUseCase
import javax.inject.Inject

public class ReceiptsPublicServiceImpl @Inject constructor(
    private val getReceiptURLsByTransactionCodeUseCase:
        GetReceiptURLsByTransactionCodeUseCase,
    private val requestReceiptByTransactionCodeUseCase:
        RequestReceiptByTransactionCodeUseCase,
): ReceiptsService {
    override fun getReceiptUrls(
        transactionCode: String,
        responseListener: ResultCallback<ReceiptUrls>,
    ) = getReceiptURLsByTransactionCodeUseCase.invoke(transactionCode, responseListener)

    override fun requestReceipt(
        transactionCode: String,
        email: String?,
        phoneNumber: String?,
        responseListener: ResultCallback<RequestReceiptResponse>,
    ) = requestReceiptByTransactionCodeUseCase.invoke(
        transactionCode = transactionCode,
        email = email,
        phoneNumber = phoneNumber,
        callback = responseListener,
    )
}
