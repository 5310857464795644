/*
 * Requests a receipt for a transaction code by calling the repository's V2 request with the
 * optional email and phone number, then translating its callback. Errors reach the caller's
 * callback as the same ErrorApiModel. Successful responses are mapped with
 * asRequestReceiptResponse before being delivered.
 */
package com.fenvevo.receipts.core.domain

import com.fenvevo.receipts.core.ResultCallback
import com.fenvevo.receipts.core.data.extensions.asRequestReceiptResponse
import com.fenvevo.receipts.core.data.model.receipt.RequestReceiptResponse
import com.fenvevo.receipts.core.network.model.ErrorApiModel
import com.fenvevo.receipts.core.network.model.RequestReceiptResponseApiModel
import com.fenvevo.receipts.core.network.repository.ReceiptsCoreRepository
import javax.inject.Inject

public class RequestReceiptByTransactionCodeUseCase @Inject constructor(
    private val receiptsCoreRepository: ReceiptsCoreRepository,
) {

    public operator fun invoke(
        transactionCode: String,
        email: String?,
        phoneNumber: String?,
        callback: ResultCallback<RequestReceiptResponse>,
    ) =
        receiptsCoreRepository.requestReceiptByTransactionCodeV2(
            transactionCode = transactionCode,
            email = email,
            phoneNumber = phoneNumber,
            object : ResultCallback<RequestReceiptResponseApiModel> {
                override fun onFailure(error: ErrorApiModel) {
                    callback.onFailure(error)
                }

                // The API model stays inside this class, so callers only ever receive the mapped
                // RequestReceiptResponse.
                override fun onSuccess(result: RequestReceiptResponseApiModel) {
                    callback.onSuccess(result.asRequestReceiptResponse())
                }
            },
        )
}
