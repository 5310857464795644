/*
 * Exposes the offline payment feature setting through the offline contract, reading it from the
 * reader configuration model again on each call.
 */
package com.fenvevo.merchant.reader.usecase

import com.fenvevo.contract.offline.reader.IsOfflineFeatureEnabledUseCaseContract
import com.fenvevo.merchant.reader.models.ReaderConfigurationModel

import javax.inject.Inject

class IsOfflineFeatureEnabledUseCase @Inject constructor(
    private val readerConfigurationModel: ReaderConfigurationModel
) : IsOfflineFeatureEnabledUseCaseContract {

    override operator fun invoke(): Boolean {
        return readerConfigurationModel.getOfflinePaymentFeatureSetting().isEnabled()
    }
}
