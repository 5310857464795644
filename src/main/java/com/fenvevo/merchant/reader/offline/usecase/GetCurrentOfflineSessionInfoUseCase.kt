/*
 * Builds the session snapshot. With no start time, or with an expired session, it answers
 * NoActiveSession; otherwise it combines the start time, the stored duration, the stored
 * transactions with their aggregated counts, and the order's currency. The callback form passes
 * the same value to a listener such as FetchCurrentOfflineSessionCallback, while currentState
 * serves suspending callers such as the observe flow.
 */
package com.fenvevo.merchant.reader.offline.usecase

import com.fenvevo.contract.offline.OfflineSessionState
import com.fenvevo.contract.offline.order.GetOfflineOrderModelTransactionInfoUseCase
import com.fenvevo.merchant.reader.offline.limits.domain.usecase.GetOfflineLimitsUseCase
import com.fenvevo.merchant.reader.offline.session.domain.contracts.OfflineSessionRepository
import com.fenvevo.merchant.reader.offline.session.domain.usecase.IsOfflineSessionActiveUseCase
import com.fenvevo.merchant.reader.offline.storage.OfflineStorageManager
import com.fenvevo.merchant.reader.offline.usecase.helper.aggregateTransactions
import com.fenvevo.merchant.reader.offline.usecase.helper.calculateRemainingTimeMillis
import javax.inject.Inject

/** The current session with its remaining time and the totals of its stored transactions. */
class GetCurrentOfflineSessionInfoUseCase @Inject constructor(
    private val isOfflineSessionActiveUseCase: IsOfflineSessionActiveUseCase,
    private val offlineSessionRepository: OfflineSessionRepository,
    private val getOfflineLimitsUseCase: GetOfflineLimitsUseCase,
    private val offlineStorageManager: OfflineStorageManager,
    private val getOfflineOrderModelTransactionInfoUseCase: GetOfflineOrderModelTransactionInfoUseCase,
) {
    fun interface Callback {
        fun onResult(state: OfflineSessionState)
    }

    suspend operator fun invoke(callback: Callback) = callback.onResult(currentState())

    suspend fun currentState(): OfflineSessionState {
        val startTime = offlineSessionRepository.getSessionStartTime()
        // The null check gives the later fields a non-null startTime; the active check reads the
        // start time again and also applies the duration.
        if (startTime == null || !isOfflineSessionActiveUseCase()) return OfflineSessionState.NoActiveSession
        val duration = getOfflineLimitsUseCase().transactionSessionDuration
        // totalTransactionCount below is the size of this list, counted separately from the
        // aggregate, so it includes rows of every status.
        val transactions = offlineStorageManager.getOfflineTransactions()
        val aggregated = aggregateTransactions(transactions)
        // remainingTimeMillis uses a new clock reading taken after the active check, and currency
        // falls back to an empty string when the order has none.
        return OfflineSessionState.ActiveSession(
            remainingTimeMillis = calculateRemainingTimeMillis(startTime, duration, System.currentTimeMillis()),
            approvedTransactionCount = aggregated.approvedCount,
            failedTransactionCount = aggregated.failedCount,
            totalApprovedAmount = aggregated.totalApprovedAmount,
            totalTransactionCount = transactions.size,
            currency = getOfflineOrderModelTransactionInfoUseCase().currencyCode.orEmpty(),
            offlineSessionStartTime = startTime,
            transactionSessionDuration = duration,
        )
    }
}
