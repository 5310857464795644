package com.fenvevo.merchant.reader.generated.offline.batchupload.api

import com.fenvevo.merchant.reader.generated.offline.batchupload.model.TerminalsBatchUploadRequestApiModel
import com.fenvevo.merchant.reader.generated.offline.batchupload.model.TerminalsBatchUploadResponseApiModel
import java.io.IOException

/**
 * Stand-in for the batch-upload endpoint of SumUp's offline service (a server not rebuilt here):
 * every call fails as a request does when the network is away, so the offline transactions stay
 * stored and the upload is reported as failed.
 */
class OfflinePaymentApi {
    suspend fun terminalsBatchUploading(
        authorizationToken: String,
        xFongId: String,
        request: TerminalsBatchUploadRequestApiModel,
    ): TerminalsBatchUploadResponseApiModel = throw IOException("SumUp's offline service is not reachable")
}
