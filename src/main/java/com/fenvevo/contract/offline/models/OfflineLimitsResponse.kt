/*
 * Wraps a single non-null limits payload under the field name data.
 */
package com.fenvevo.contract.offline.models

data class OfflineLimitsResponse(
    val data: OfflineLimitsResponseData,
)
