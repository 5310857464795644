/*
 * Supplies an injectable UpdateLoyaltySchemeUseCase that never produces a LoyaltyScheme.
 */
package com.fenvevo.loyalty.usecase

import com.fenvevo.loyalty.model.LoyaltyScheme
import javax.inject.Inject

/**
 * A stub implementation of the UpdateLoyaltySchemeUseCase.
 */
class StubUpdateLoyaltySchemeUseCase @Inject constructor() : UpdateLoyaltySchemeUseCase {
    override suspend fun invoke(): Result<LoyaltyScheme> {
        // Every call returns a failed Result wrapping NotImplementedError.
        return Result.failure(NotImplementedError("This is a stub implementation of GetLoyaltySchemeUseCase"))
    }
}
