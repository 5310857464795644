package com.fenvevo.loyalty.usecase

import javax.inject.Inject

/**
 * A stub implementation of the IsLoyaltyOnCheckoutSuccessScreenEnabledUseCase: loyalty is never
 * shown on the success screen.
 */
class StubIsLoyaltyOnCheckoutSuccessScreenEnabledUseCase @Inject constructor() : IsLoyaltyOnCheckoutSuccessScreenEnabledUseCase {
    override fun invoke(): Boolean = false
}
