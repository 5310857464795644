/*
 * Groups a sale id with the loyalty reward structure, points balance, points earned and two reward
 * lists.
 */
package com.fenvevo.loyalty.model

data class ConsumerEarningsAndRewards(
    val saleId: String,

    /**
     * Loyalty reward structure
     */
    val rewardStructure: RewardStructure,

    /**
     * Consumer points balance
     */
    val consumerPoints: Int,

    val pointsEarned: Int,
    val rewards: List<Reward>,
    val rewardsEarned: List<String>,
)
