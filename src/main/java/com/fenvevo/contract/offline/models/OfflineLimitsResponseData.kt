/*
 * Combines a nested integer block list, the limit details and a maximum session length in minutes.
 */
package com.fenvevo.contract.offline.models

data class OfflineLimitsResponseData(
    val binBlockList: List<List<Int>>,
    val limits: OfflineLimitsDetails,
    val maxSessionDurationMin: Int,
)
