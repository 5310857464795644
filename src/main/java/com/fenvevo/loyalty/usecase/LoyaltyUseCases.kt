package com.fenvevo.loyalty.usecase

/** The loyalty scheme of the merchant, if any. */
interface GetLoyaltySchemeUseCase

/** The sign-up link a customer is shown for a sale. */
interface GetLoyaltySignUpUrlUseCase {
    operator fun invoke(saleId: String): String?
}

/** Whether the success screen shows loyalty. */
interface IsLoyaltyOnCheckoutSuccessScreenEnabledUseCase
