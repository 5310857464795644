package com.fenvevo.loyalty.usecase

/** The loyalty sign-up URL for a sale (none known: null id). */
interface GetLoyaltySignUpUrlUseCase {
    operator fun invoke(saleId: String?): String?
}
