/*
 * Whether loyalty shows on the checkout success screen; the SDK stub always answers false.
 */
package com.fenvevo.loyalty.usecase

interface IsLoyaltyOnCheckoutSuccessScreenEnabledUseCase {
    operator fun invoke(): Boolean
}
