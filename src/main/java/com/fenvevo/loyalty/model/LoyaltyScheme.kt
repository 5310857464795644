package com.fenvevo.loyalty.model

/** The merchant's loyalty scheme: its reward structure, sign-up promotion and the reward offered. */
data class LoyaltyScheme(
    val rewardStructure: RewardStructure,
    val signupPromotion: Promotion?,
    val reward: Reward?,
)
