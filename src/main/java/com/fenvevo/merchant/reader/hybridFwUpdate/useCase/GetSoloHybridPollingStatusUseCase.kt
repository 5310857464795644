package com.fenvevo.merchant.reader.hybridFwUpdate.useCase

import com.fenvevo.merchant.reader.hybridFwUpdate.SoloHybridUpdatesRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal class GetSoloHybridPollingStatusUseCase @Inject constructor(
    private val soloHybridUpdatesRepository: SoloHybridUpdatesRepository,
) {
    /**
     * Emits what the polling worker last stored: true only while the reader reports
     * READY_TO_INSTALL (nothing stored yet: false).
     */
    operator fun invoke(): Flow<Boolean> {
        return soloHybridUpdatesRepository.getPollingResultStatus().map { it == true }
    }
}
