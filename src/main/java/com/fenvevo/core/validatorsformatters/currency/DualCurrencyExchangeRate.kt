package com.fenvevo.core.validatorsformatters.currency

import java.math.BigDecimal

/**
 * [rate] converts an amount in exchangePair.first to exchangePair.second.
 */
data class DualCurrencyExchangeRate(
    val exchangePair: Pair<String, String>,
    val rate: BigDecimal,
)
