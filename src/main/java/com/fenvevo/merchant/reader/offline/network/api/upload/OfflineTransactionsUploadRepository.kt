/*
 * Uploads stored offline transactions as a single batch. The mapper builds the request with no
 * arguments, the remote data source sends it, and the result is wrapped in an OfflineApiResponse.
 * Any exception becomes an Error value instead of propagating.
 */
package com.fenvevo.merchant.reader.offline.network.api.upload

import com.fenvevo.contract.offline.models.OfflineBatchUploadResponse
import com.fenvevo.contract.offline.network.OfflineRemoteDataSource
import com.fenvevo.contract.offline.network.OfflineTransactionUploadRequestMapper
import com.fenvevo.merchant.reader.offline.network.model.OfflineApiResponse
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class OfflineTransactionsUploadRepository @Inject constructor(
    private val offlineRemoteDataSource: OfflineRemoteDataSource,
    private val offlineTransactionUploadRequestMapper: OfflineTransactionUploadRequestMapper
) : OfflineTransactionsUploadApi {
    override suspend fun uploadOfflineTransactions(): OfflineApiResponse<OfflineBatchUploadResponse> {
        return try {
            val offlineBatchUploadRequest = offlineTransactionUploadRequestMapper.map()
            val offlineBatchUploadResponse =
                offlineRemoteDataSource.uploadOfflineTransactionsBatch(offlineBatchUploadRequest)

            OfflineApiResponse.Success(offlineBatchUploadResponse)
        } catch (e: Exception) {
            // The message is taken from the exception's cause, not the exception itself. When
            // there is no cause, calling toString on null yields the text "null".
            OfflineApiResponse.Error(
                message = e.cause?.message.toString()
            )
        }
    }
}
