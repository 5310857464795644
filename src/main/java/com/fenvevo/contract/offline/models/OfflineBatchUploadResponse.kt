/*
 * Carries a batch id and crypto header, both nullable, as one value.
 */
package com.fenvevo.contract.offline.models

data class OfflineBatchUploadResponse(
    val batchId: String?,
    val cryptoHeader: String?
)
