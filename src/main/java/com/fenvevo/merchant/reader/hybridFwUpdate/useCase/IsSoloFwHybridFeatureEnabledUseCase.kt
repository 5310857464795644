/*
 * Reports whether the solo hybrid feature is on by returning the repository's answer unchanged,
 * read again on each call.
 */
package com.fenvevo.merchant.reader.hybridFwUpdate.useCase

import com.fenvevo.merchant.reader.hybridFwUpdate.SoloHybridUpdatesRepository
import javax.inject.Inject

internal class IsSoloFwHybridFeatureEnabledUseCase @Inject constructor(
    private val soloHybridUpdatesRepository: SoloHybridUpdatesRepository,
) {
    operator fun invoke(): Boolean {
        return soloHybridUpdatesRepository.isSoloHybridFeatureEnabled()
    }
}
