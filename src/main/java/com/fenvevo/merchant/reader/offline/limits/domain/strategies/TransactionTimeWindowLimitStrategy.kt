/*
 * Rejects an offline transaction once the offline session is no longer active. The session state
 * is the only input, so this check acts as the time limit on offline selling.
 */
package com.fenvevo.merchant.reader.offline.limits.domain.strategies

import com.fenvevo.contract.models.TransactionStatus
import com.fenvevo.merchant.reader.offline.limits.domain.contracts.OfflineTransactionLimitStrategy
import com.fenvevo.merchant.reader.offline.limits.domain.contracts.OfflineValidationResult
import com.fenvevo.merchant.reader.offline.limits.domain.model.OfflineTransactionData
import com.fenvevo.merchant.reader.offline.session.domain.usecase.IsOfflineSessionActiveUseCase
import javax.inject.Inject

/**
 * Check if the offline transaction time window has been exceeded, i.e. the offline session
 * reported by [IsOfflineSessionActiveUseCase] is no longer active
 */
internal class TransactionTimeWindowLimitStrategy @Inject constructor(
    private val isOfflineSessionActiveUseCase: IsOfflineSessionActiveUseCase,
) : OfflineTransactionLimitStrategy {
    /**
     * The transaction data is ignored; the result depends only on the session state at the moment
     * of the call.
     */
    override suspend fun isLimitExceeded(offlineTransactionData: OfflineTransactionData): OfflineValidationResult =
        if (!isOfflineSessionActiveUseCase()) {
            OfflineValidationResult.NotValid(TransactionStatus.OfflineTransactionStatus.TransactionTimeWindowLimitFailure)
        } else {
            OfflineValidationResult.Valid
        }
}
