package com.fenvevo.contract.offline.network

import com.fenvevo.contract.offline.models.OfflineBatchUploadRequest
import com.fenvevo.contract.offline.models.OfflineBatchUploadResponse
import com.fenvevo.contract.offline.models.OfflineLimitsResponse

/**
 * Both calls suspend, so they must run from a coroutine; error handling is left to
 * implementations.
 */
interface OfflineRemoteDataSource {

    /**
     * Fetches the offline limits from the remote data source.
     */
    suspend fun fetchOfflineLimits(): OfflineLimitsResponse

    /**
     * Uploads a batch of offline transactions to the remote data source.
     *
     * @param request The request containing the offline transactions to upload.
     */
    suspend fun uploadOfflineTransactionsBatch(
        request: OfflineBatchUploadRequest,
    ): OfflineBatchUploadResponse
}
