package com.fenvevo.loyalty.usecase

import javax.inject.Inject

/**
 * A stub implementation of the GetLoyaltySchemeUseCase.
 */
class StubGetLoyaltySchemeUseCase @Inject constructor() : GetLoyaltySchemeUseCase {

    /**
     * The Nothing? return type means null is the only possible result.
     */
    override operator fun invoke(): Nothing? {
        return null
    }

}
