/*
 * Recomputes the full session state once when collection starts and again on each start-time
 * change; new stored transactions or passing time alone emit nothing, so remainingTimeMillis is a
 * snapshot.
 */
package com.fenvevo.merchant.reader.offline.usecase

import com.fenvevo.contract.offline.OfflineSessionState
import com.fenvevo.merchant.reader.offline.session.domain.contracts.OfflineSessionRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class ObserveOfflineSessionInfoUseCase @Inject constructor(
    private val offlineSessionRepository: OfflineSessionRepository,
    private val getCurrentOfflineSessionInfoUseCase: GetCurrentOfflineSessionInfoUseCase,
) {
    operator fun invoke(): Flow<OfflineSessionState> =
        offlineSessionRepository.observeSessionChanges().map { getCurrentOfflineSessionInfoUseCase.currentState() }
}
