/*
 * Refreshes the loyalty scheme, giving the new LoyaltyScheme or a failure in Result.
 */
package com.fenvevo.loyalty.usecase

import com.fenvevo.loyalty.model.LoyaltyScheme

interface UpdateLoyaltySchemeUseCase {
    suspend operator fun invoke(): Result<LoyaltyScheme>
}
