/*
 * Provides an injectable LoyaltyWidgetFactory whose widgets draw nothing. The overload without a
 * modifier forwards to the one that takes a Modifier, and that one just returns Unit, so no
 * composable content is emitted and onClick is never invoked.
 */
package com.fenvevo.loyalty.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.fenvevo.loyalty.model.Promotion
import com.fenvevo.loyalty.model.Reward
import com.fenvevo.loyalty.model.RewardStructure
import javax.inject.Inject

/**
 * A stub implementation of the LoyaltyWidgetFactory.
 */
class StubLoyaltyWidgetFactory @Inject constructor() : LoyaltyWidgetFactory {

    @Composable
    override fun LoyaltyWidget(
        rewardStructure: RewardStructure,
        signupPromotion: Promotion?,
        reward: Reward,
        receiptImageUrl: String,
        onClick: () -> Unit
    ) {
        // Passes the plain Modifier companion, so both overloads behave the same.
        LoyaltyWidget(Modifier, rewardStructure, signupPromotion, reward, receiptImageUrl, onClick)
    }

    @Composable
    override fun LoyaltyWidget(
        modifier: Modifier,
        rewardStructure: RewardStructure,
        signupPromotion: Promotion?,
        reward: Reward,
        receiptImageUrl: String,
        onClick: () -> Unit
    ) = Unit

}
