/*
 * Models offline session state as either no session or an active session carrying remaining time,
 * transaction counts, approved total, currency and timing values.
 */
package com.fenvevo.contract.offline

import java.math.BigDecimal

interface OfflineSessionState {
    data object NoActiveSession : OfflineSessionState

    data class ActiveSession(
        val remainingTimeMillis: Long,
        val approvedTransactionCount: Int,
        val failedTransactionCount: Int,
        val totalApprovedAmount: BigDecimal,
        val totalTransactionCount: Int,
        val currency: String,
        val offlineSessionStartTime: Long,
        val transactionSessionDuration: Long,
    ) : OfflineSessionState
}
