/*
 * Builds the offline batch upload request by suspending on the injected provider for the terminals
 * API model. It then wraps that model in a ReaderMobileEdgeOfflineBatchUploadRequest, returned as
 * the OfflineBatchUploadRequest contract type.
 */
package com.fenvevo.merchant.reader.offline

import com.fenvevo.contract.offline.models.OfflineBatchUploadRequest
import com.fenvevo.contract.offline.network.OfflineTransactionUploadRequestMapper
import com.fenvevo.merchant.reader.offline.network.batch.ReaderMobileEdgeOfflineBatchUploadRequest
import com.fenvevo.merchant.reader.offline.network.providers.TerminalsBatchUploadRequestApiModelProvider
import javax.inject.Inject

class ReaderMobileEdgeOfflineTransactionUploadRequestMapper @Inject constructor(
    private val terminalsBatchUploadRequestApiModelProvider: TerminalsBatchUploadRequestApiModelProvider,
) : OfflineTransactionUploadRequestMapper {

    override suspend fun map(): OfflineBatchUploadRequest {
        val model = terminalsBatchUploadRequestApiModelProvider.invoke()
        return ReaderMobileEdgeOfflineBatchUploadRequest(model)
    }
}
