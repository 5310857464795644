/*
 * Makes the security-patch refresh depend on the offline feature flag: the callback goes to the
 * repository when the feature is on and fails at once when it is off.
 */
package com.fenvevo.merchant.reader.offline.usecase

import com.fenvevo.contract.offline.reader.IsOfflineFeatureEnabledUseCaseContract
import com.fenvevo.merchant.reader.offline.callbacks.SecurityPatchUpdateCallback
import com.fenvevo.merchant.reader.offline.network.api.limits.OfflineSecurityPatchRepository
import javax.inject.Inject

/** Fetches the security patch (BIN block list and limits) when offline payments are enabled. */
class UpdateOfflineLimitationsIfEnabledUseCase @Inject constructor(
    private val isOfflineFeatureEnabledUseCase: IsOfflineFeatureEnabledUseCaseContract,
    private val offlineSecurityPatchRepository: OfflineSecurityPatchRepository,
) {
    suspend operator fun invoke(callback: SecurityPatchUpdateCallback) {
        if (isOfflineFeatureEnabledUseCase()) {
            offlineSecurityPatchRepository.updateOfflineLimits(callback)
        } else {
            // When the feature is off, failure is reported without any network call, so a waiting
            // UpdateSecurityPatchCallback completes with false.
            callback.onFailure()
        }
    }
}
