/*
 * Returns NotValid with OfflineDatabaseNotInitializedFailure while the stored flag says the
 * offline database is not initialized, and Valid otherwise.
 */
package com.fenvevo.merchant.reader.offline.usecase

import com.fenvevo.contract.models.TransactionStatus
import com.fenvevo.merchant.reader.offline.OfflinePreferencesManager
import com.fenvevo.merchant.reader.offline.limits.domain.contracts.OfflineValidationResult
import javax.inject.Inject

class VerifyOfflineDatabaseInitializedUseCase @Inject constructor(
    private val offlinePreferencesManager: OfflinePreferencesManager,
) {

    operator fun invoke(): OfflineValidationResult {
        return when {
            // The flag is read at each invocation rather than once at construction.
            !offlinePreferencesManager.isOfflineDatabaseInitialized -> {
                OfflineValidationResult.NotValid(
                    TransactionStatus.OfflineTransactionStatus.OfflineDatabaseNotInitializedFailure
                )
            }

            else -> OfflineValidationResult.Valid
        }
    }
}
