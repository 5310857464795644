/*
 * Converts generated API responses into contract models: the limits keep the block list, the four
 * amounts and the session minutes, and the batch upload keeps its id and crypto header.
 */
package com.fenvevo.merchant.reader.offline.network.api.limits.model

import com.fenvevo.contract.offline.models.OfflineBatchUploadResponse
import com.fenvevo.contract.offline.models.OfflineLimitsDetails
import com.fenvevo.contract.offline.models.OfflineLimitsResponse
import com.fenvevo.contract.offline.models.OfflineLimitsResponseData
import com.fenvevo.merchant.reader.generated.offline.batchupload.model.OfflineLimitsResponseApiModel
import com.fenvevo.merchant.reader.generated.offline.batchupload.model.TerminalsBatchUploadResponseApiModel

fun OfflineLimitsResponseApiModel.toOfflineLimitsResponse() = OfflineLimitsResponse(
    data = OfflineLimitsResponseData(
        binBlockList = data.binBlockList,
        limits = with(data.limits) {
            // Arguments go by position, so they must follow OfflineLimitsDetails' parameter order;
            // reordering parameters of the same type would swap values silently.
            OfflineLimitsDetails(maxAmountPerSession, maxAmountPerTransaction, minAmountPerTransaction, transactionCountPerSession)
        },
        maxSessionDurationMin = data.maxSessionDurationMin,
    )
)

fun TerminalsBatchUploadResponseApiModel.toOfflineBatchUploadResponse() =
    OfflineBatchUploadResponse(batchId = batchId, cryptoHeader = cryptoHeader)
