/*
 * Combines the stored start time, the stored session duration and the current wall-clock time to
 * decide whether a session is running.
 */
package com.fenvevo.merchant.reader.offline.session.domain.usecase

import com.fenvevo.merchant.reader.offline.limits.domain.usecase.GetOfflineLimitsUseCase
import com.fenvevo.merchant.reader.offline.session.domain.contracts.OfflineSessionRepository
import com.fenvevo.merchant.reader.offline.usecase.helper.calculateRemainingTimeMillis
import javax.inject.Inject

/** A session is active from its start until the limits' session duration has passed. */
class IsOfflineSessionActiveUseCase @Inject constructor(
    private val offlineSessionRepository: OfflineSessionRepository,
    private val getOfflineLimitsUseCase: GetOfflineLimitsUseCase,
) {
    operator fun invoke(): Boolean {
        // With no start time the limits are never read; a remaining time of 0 counts as inactive,
        // and changing the device clock shifts the result.
        val startTime = offlineSessionRepository.getSessionStartTime() ?: return false
        return calculateRemainingTimeMillis(
            startTime,
            getOfflineLimitsUseCase().transactionSessionDuration,
            System.currentTimeMillis(),
        ) > 0
    }
}
