/*
 * One suspending upload call, returning an OfflineApiResponse that wraps the batch id and crypto
 * header.
 */
package com.fenvevo.merchant.reader.offline.network.api.upload

import com.fenvevo.contract.offline.models.OfflineBatchUploadResponse
import com.fenvevo.merchant.reader.offline.network.model.OfflineApiResponse

interface OfflineTransactionsUploadApi {
    suspend fun uploadOfflineTransactions(): OfflineApiResponse<OfflineBatchUploadResponse>
}
