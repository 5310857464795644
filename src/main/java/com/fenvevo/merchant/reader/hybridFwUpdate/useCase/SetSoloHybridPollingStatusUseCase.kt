/*
 * Stores the latest polling outcome by passing the given flag straight to the repository's
 * suspending setter; the worker calls this on each run.
 */
package com.fenvevo.merchant.reader.hybridFwUpdate.useCase

import com.fenvevo.merchant.reader.hybridFwUpdate.SoloHybridUpdatesRepository
import javax.inject.Inject

internal class SetSoloHybridPollingStatusUseCase @Inject constructor(
    private val soloHybridUpdatesRepository: SoloHybridUpdatesRepository,
) {
    suspend operator fun invoke(status: Boolean) {
        soloHybridUpdatesRepository.setPollingResultStatus(status)
    }
}
