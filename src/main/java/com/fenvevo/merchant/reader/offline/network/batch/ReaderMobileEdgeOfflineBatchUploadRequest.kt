package com.fenvevo.merchant.reader.offline.network.batch

import com.fenvevo.contract.offline.models.OfflineBatchUploadRequest
import com.fenvevo.merchant.reader.generated.offline.batchupload.model.TerminalsBatchUploadRequestApiModel

/** The batch upload of the reader mobile-edge API: its body is sent as is. */
data class ReaderMobileEdgeOfflineBatchUploadRequest(
    val body: TerminalsBatchUploadRequestApiModel,
) : OfflineBatchUploadRequest
