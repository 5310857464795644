/*
 * Clears the stored session start time when a logged-in user has a running session, and otherwise
 * reports why it did not.
 */
package com.fenvevo.merchant.reader.offline.session.domain.usecase

import com.fenvevo.contract.offline.auth.IdentityContract
import com.fenvevo.merchant.reader.offline.session.domain.contracts.OfflineSessionRepository
import com.fenvevo.merchant.reader.offline.session.domain.model.OfflineOperationResult.StopOfflineSessionResult
import javax.inject.Inject

class StopOfflineSessionUseCase @Inject constructor(
    private val identityContract: IdentityContract,
    private val isOfflineSessionActiveUseCase: IsOfflineSessionActiveUseCase,
    private val offlineSessionRepository: OfflineSessionRepository,
) {
    suspend operator fun invoke(): StopOfflineSessionResult = when {
        !identityContract.isLoggedIn() -> StopOfflineSessionResult.UserLoggedOut
        // An expired session answers NoActiveSession and its start time stays stored; stopping
        // never touches the stored transactions.
        !isOfflineSessionActiveUseCase() -> StopOfflineSessionResult.NoActiveSession
        else -> {
            offlineSessionRepository.stopSession()
            StopOfflineSessionResult.Success
        }
    }
}
