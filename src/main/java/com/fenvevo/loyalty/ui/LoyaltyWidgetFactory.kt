/*
 * Contract for the composable that draws the loyalty offer on the success screen, in two overloads
 * that differ only in the Modifier.
 */
package com.fenvevo.loyalty.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.fenvevo.loyalty.model.Promotion
import com.fenvevo.loyalty.model.Reward
import com.fenvevo.loyalty.model.RewardStructure

/** Makes the loyalty widget of the transaction success screen. */
interface LoyaltyWidgetFactory {
    @Composable
    fun LoyaltyWidget(
        rewardStructure: RewardStructure,
        signUpPromotion: Promotion?,
        reward: Reward,
        receiptImageUrl: String,
        callback: () -> Unit,
    )

    /**
     * reward is non-null here even though LoyaltyScheme.reward is nullable, so callers must check
     * it before drawing.
     */
    @Composable
    fun LoyaltyWidget(
        modifier: Modifier,
        rewardStructure: RewardStructure,
        signUpPromotion: Promotion?,
        reward: Reward,
        receiptImageUrl: String,
        callback: () -> Unit,
    )
}
