package com.fenvevo.txresult.success.model

import com.fenvevo.loyalty.model.Promotion
import com.fenvevo.loyalty.model.Reward
import com.fenvevo.loyalty.model.RewardStructure

/**
 * Data values for the loyalty program.
 */
sealed class LoyaltyInfo {
    /**
     * The loyalty program is enabled and the specified values should be displayed.
     */
    data class Enabled(
        val rewardStructure: RewardStructure,
        val signupPromotion: Promotion?,
        val reward: Reward,
        val receiptImageUrl: String,
    ) : LoyaltyInfo()

    /**
     * The loyalty program is not enabled.
     */
    data object NotEnabled : LoyaltyInfo()
}
