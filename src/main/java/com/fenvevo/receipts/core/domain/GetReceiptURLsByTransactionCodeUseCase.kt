/*
 * Looks up receipt URLs for a transaction code by calling the repository's V2 lookup and adapting
 * its callback. On failure, the ErrorApiModel passes through unchanged. On success, the response's
 * data is converted with asMap and wrapped in ReceiptUrls.
 */
package com.fenvevo.receipts.core.domain

import com.fenvevo.receipts.core.ResultCallback
import com.fenvevo.receipts.core.data.extensions.asMap
import com.fenvevo.receipts.core.data.model.receipt.ReceiptUrls
import com.fenvevo.receipts.core.network.model.ErrorApiModel
import com.fenvevo.receipts.core.network.model.ReceiptURLsResponseApiModel
import com.fenvevo.receipts.core.network.repository.ReceiptsCoreRepository
import javax.inject.Inject

public class GetReceiptURLsByTransactionCodeUseCase @Inject constructor(
    private val receiptsCoreRepository: ReceiptsCoreRepository,
) {

    public operator fun invoke(transactionCode: String, callback: ResultCallback<ReceiptUrls>) {
        return receiptsCoreRepository.getReceiptURLsByTransactionCodeV2(
            transactionCode,
            object : ResultCallback<ReceiptURLsResponseApiModel> {
                override fun onFailure(error: ErrorApiModel) {
                    callback.onFailure(error)
                }

                // Runs on each repository success, and the caller's callback receives only the
                // domain ReceiptUrls, never the API model.
                override fun onSuccess(result: ReceiptURLsResponseApiModel) {
                    callback.onSuccess(ReceiptUrls(result.data.asMap()))
                }
            },
        )
    }
}
