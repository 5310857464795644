/*
 * Summarises offline transactions. aggregateTransactions tallies statuses and sums approved
 * amounts through totalAmountIncludingTip, while calculateRemainingTimeMillis gives the session
 * time left, clamped at zero.
 */
package com.fenvevo.merchant.reader.offline.usecase.helper

import com.fenvevo.merchant.reader.offline.storage.entities.SumUpOfflineTransactionModel
import java.math.BigDecimal
import kotlin.math.max

internal fun totalAmountIncludingTip(transaction: SumUpOfflineTransactionModel): BigDecimal {
    // A null tip counts as zero, so a total of 10.00 with no tip stays 10.00.
    return transaction.totalAmount + (transaction.tipAmount ?: BigDecimal.ZERO)
}

internal fun aggregateTransactions(
    transactions: List<SumUpOfflineTransactionModel>,
): AggregatedOfflineTransactions {
    var approvedCount = 0
    var failedCount = 0
    var totalApprovedAmount = BigDecimal.ZERO

    // Only the exact strings "SUCCESSFUL" and "FAILED" are counted. Other statuses, or an empty
    // list, leave the counts at zero.
    transactions.forEach { transaction ->
        when (transaction.transactionStatus) {
            "SUCCESSFUL" -> {
                approvedCount++
                totalApprovedAmount += totalAmountIncludingTip(transaction)
            }

            "FAILED" -> {
                failedCount++
            }
        }
    }

    return AggregatedOfflineTransactions(
        approvedCount = approvedCount,
        failedCount = failedCount,
        totalApprovedAmount = totalApprovedAmount,
    )
}

/**
 * For example, start 1000, duration 500 and now 1200 gives 300, while now 1600 gives 0 rather than
 * -100.
 */
internal fun calculateRemainingTimeMillis(
    sessionStartTime: Long,
    sessionDuration: Long,
    currentTime: Long,
): Long = max(0L, sessionStartTime + sessionDuration - currentTime)
