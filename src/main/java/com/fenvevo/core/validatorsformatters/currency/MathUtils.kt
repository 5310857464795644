package com.fenvevo.core.validatorsformatters.currency

import kotlin.math.pow

object MathUtils {
    /**
     * 10 to the power of [decimalPlaces]: the minor units in one major unit.
     */
    @JvmStatic
    fun getFactor(decimalPlaces: Int): Double = 10.0.pow(decimalPlaces)
}
