package com.fenvevo.contract.offline.network

import com.fenvevo.contract.offline.models.OfflineBatchUploadRequest

/**
 * map() takes no arguments, so implementations find the transaction data themselves.
 */
interface OfflineTransactionUploadRequestMapper {

    /**
     * Maps the offline transaction data to the [OfflineBatchUploadRequest] format.
     *
     * @return An [OfflineBatchUploadRequest] containing the mapped offline transaction data.
     */
    suspend fun map(): OfflineBatchUploadRequest
}
