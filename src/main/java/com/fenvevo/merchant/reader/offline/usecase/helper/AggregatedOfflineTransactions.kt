/*
 * Result of aggregateTransactions: approved and failed counts and the approved total including
 * tips.
 */
package com.fenvevo.merchant.reader.offline.usecase.helper

import java.math.BigDecimal

internal data class AggregatedOfflineTransactions(
    val approvedCount: Int,
    val failedCount: Int,
    val totalApprovedAmount: BigDecimal,
)
