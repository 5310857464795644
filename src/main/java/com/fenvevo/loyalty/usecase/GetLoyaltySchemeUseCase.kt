package com.fenvevo.loyalty.usecase

import com.fenvevo.loyalty.model.LoyaltyScheme

/** The merchant's loyalty scheme, or null when there is none. */
interface GetLoyaltySchemeUseCase {
    operator fun invoke(): LoyaltyScheme?
}
