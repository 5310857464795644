package com.fenvevo.designlib.circuitui.components.tier

/** Tier indicator sizes; XML attributes index [entries], so the order is S, M, L. */
enum class SumUpTierIndicatorSize { S, M, L }
