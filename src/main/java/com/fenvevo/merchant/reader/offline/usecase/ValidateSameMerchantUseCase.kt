/*
 * Checks that the merchant of the logged-in user matches the merchant stored as the active offline
 * merchant. A match, or no stored merchant at all, gives Valid. A mismatch gives NotValid carrying
 * the Failed remote status.
 */
package com.fenvevo.merchant.reader.offline.usecase

import com.fenvevo.contract.models.TransactionStatus
import com.fenvevo.contract.offline.auth.IdentityContract
import com.fenvevo.merchant.reader.offline.OfflinePreferencesManager
import com.fenvevo.merchant.reader.offline.limits.domain.contracts.OfflineValidationResult
import javax.inject.Inject

class ValidateSameMerchantUseCase @Inject constructor(
    private val offlinePreferencesManager: OfflinePreferencesManager,
    private val identityContract: IdentityContract,
) {
    operator fun invoke(): OfflineValidationResult {
        val currentMerchantId = identityContract.getUserDetails().merchantCode
        val offlineMerchantId = offlinePreferencesManager.getActiveOfflineMerchantId()

        // A null stored id means no offline merchant is recorded, so any current merchant passes;
        // stored "A" against current "B" gives NotValid.
        val isValid = offlineMerchantId == null || offlineMerchantId == currentMerchantId
        return if (isValid) {
            OfflineValidationResult.Valid
        } else {
            OfflineValidationResult.NotValid(TransactionStatus.RemoteTransactionStatus.Failed)
        }
    }
}
