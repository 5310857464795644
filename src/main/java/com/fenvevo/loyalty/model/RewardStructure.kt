package com.fenvevo.loyalty.model

/** How a loyalty scheme rewards consumers; only passed on to the loyalty widget here. */
class RewardStructure
