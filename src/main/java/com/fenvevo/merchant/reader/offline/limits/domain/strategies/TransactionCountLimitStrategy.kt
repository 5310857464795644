/*
 * Rejects a new offline transaction once the session already holds the maximum number of
 * successful transactions. Only stored entries with status "SUCCESSFUL" are counted, and the
 * current transaction is not added to that count. The limit is read on each check.
 */
package com.fenvevo.merchant.reader.offline.limits.domain.strategies

import com.fenvevo.contract.models.TransactionStatus
import com.fenvevo.merchant.reader.offline.limits.domain.contracts.OfflineTransactionLimitStrategy
import com.fenvevo.merchant.reader.offline.limits.domain.contracts.OfflineValidationResult
import com.fenvevo.merchant.reader.offline.limits.domain.model.OfflineTransactionData
import com.fenvevo.merchant.reader.offline.limits.domain.usecase.GetOfflineLimitsUseCase
import javax.inject.Inject

/**
 * Check if the per-session transaction count limit from [GetOfflineLimitsUseCase] has been exceeded
 * by current transaction
 */
internal class TransactionCountLimitStrategy @Inject constructor(
    private val getOfflineLimitsUseCase: GetOfflineLimitsUseCase,
) : OfflineTransactionLimitStrategy {
    /**
     * With a maximum of 3, two stored successes let the new transaction through, while three
     * reject it, so a session ends with at most 3 successes.
     */
    override suspend fun isLimitExceeded(offlineTransactionData: OfflineTransactionData): OfflineValidationResult {
        // Entries in other statuses are left out of the count. A maximum of 0 therefore rejects
        // every transaction, since 0 >= 0.
        val totalSuccessfulTransactions =
            offlineTransactionData.transactions.filter { offlineTransactionEntity ->
                offlineTransactionEntity.transactionStatus == "SUCCESSFUL"
            }
        // transaction count limit is inclusive
        return if (totalSuccessfulTransactions.size >=
            getOfflineLimitsUseCase().maxTransactionsPerSession
        ) {
            OfflineValidationResult.NotValid(TransactionStatus.OfflineTransactionStatus.TransactionCountLimitFailure)
        } else {
            OfflineValidationResult.Valid
        }
    }
}
