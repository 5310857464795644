package com.fenvevo.loyalty.model

/**
 * pointsCost has no range check, so zero or negative costs are accepted.
 */
data class Reward(
    val uid: String,
    val name: String,
    val description: String? = null,

    /**
     * Points cost to redeem the reward
     */
    val pointsCost: Int,
)
