package com.fenvevo.loyalty.model

/**
 * name defaults to null, so callers may leave it out when it is unknown.
 */
data class ConsumerInfoAndRewards(
    /**
     * Loyalty reward structure
     */
    val rewardStructure: RewardStructure,

    /**
     * Consumer points balance
     */
    val points: Int,

    val rewards: List<Reward>,

    /**
     * Consumer name if present
     */
    val name: String? = null,
)
