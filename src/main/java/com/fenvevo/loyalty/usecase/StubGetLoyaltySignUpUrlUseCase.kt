package com.fenvevo.loyalty.usecase

import javax.inject.Inject

/**
 * A stub implementation of the GetLoyaltySignUpUrlUseCase.
 */
class StubGetLoyaltySignUpUrlUseCase @Inject constructor() : GetLoyaltySignUpUrlUseCase {
    override fun invoke(saleId: String?): String? {
        // Returns a non-null value although the type allows null, so a null check alone does not
        // detect this stub.
        return ""
    }
}
