/*
 * Decides whether an offline session may start by running its checks in a fixed order and
 * returning the result of the first check that fails. Only when every check passes does it store
 * the merchant code and the start time.
 */
package com.fenvevo.merchant.reader.offline.session.domain.usecase

import com.fenvevo.contract.offline.auth.IdentityContract
import com.fenvevo.contract.offline.reader.IsOfflineFeatureEnabledUseCaseContract
import com.fenvevo.merchant.reader.offline.OfflinePreferencesManager
import com.fenvevo.merchant.reader.offline.limits.domain.contracts.OfflineValidationResult
import com.fenvevo.merchant.reader.offline.limits.domain.usecase.GetOfflineLimitsUseCase
import com.fenvevo.merchant.reader.offline.session.domain.contracts.OfflineSessionRepository
import com.fenvevo.merchant.reader.offline.session.domain.model.OfflineOperationResult.StartOfflineSessionResult
import com.fenvevo.merchant.reader.offline.storage.OfflineStorageManager
import com.fenvevo.merchant.reader.offline.usecase.VerifyOfflineDatabaseInitializedUseCase
import javax.inject.Inject

/** Starts a session for the logged-in merchant; the merchant is kept to guard the later upload. */
class StartOfflineSessionUseCase @Inject constructor(
    private val identityContract: IdentityContract,
    private val isOfflineFeatureEnabledUseCase: IsOfflineFeatureEnabledUseCaseContract,
    private val verifyOfflineDatabaseInitializedUseCase: VerifyOfflineDatabaseInitializedUseCase,
    private val isOfflineSessionActiveUseCase: IsOfflineSessionActiveUseCase,
    private val offlineStorageManager: OfflineStorageManager,
    private val getOfflineLimitsUseCase: GetOfflineLimitsUseCase,
    private val offlineSessionRepository: OfflineSessionRepository,
    private val offlinePreferencesManager: OfflinePreferencesManager,
) {
    /**
     * When several checks fail, the order decides the answer: a logged-in merchant with the
     * feature on, a valid database, no running session, stored transactions and no limits gets
     * TransactionsPresent, not OfflineLimitsAbsent.
     */
    suspend operator fun invoke(): StartOfflineSessionResult = when {
        !identityContract.isLoggedIn() -> StartOfflineSessionResult.UserLoggedOut
        !isOfflineFeatureEnabledUseCase() -> StartOfflineSessionResult.FeatureNotEnabled
        verifyOfflineDatabaseInitializedUseCase() !is OfflineValidationResult.Valid -> StartOfflineSessionResult.NotEligible
        // An expired session does not count as active here, so a new session may start and
        // overwrite the old start time, as long as no transactions are still stored.
        isOfflineSessionActiveUseCase() -> StartOfflineSessionResult.SessionInProgress
        offlineStorageManager.hasOfflineTransactions() -> StartOfflineSessionResult.TransactionsPresent
        !getOfflineLimitsUseCase().arePresent -> StartOfflineSessionResult.OfflineLimitsAbsent
        else -> {
            // The merchant code is written before the start time, so anything reacting to the
            // start-time key change already finds the merchant set.
            offlinePreferencesManager.setActiveOfflineMerchantId(identityContract.getUserDetails().merchantCode)
            offlineSessionRepository.startSession(System.currentTimeMillis())
            StartOfflineSessionResult.Success
        }
    }
}
