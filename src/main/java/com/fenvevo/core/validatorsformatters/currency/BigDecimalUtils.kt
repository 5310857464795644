package com.fenvevo.core.validatorsformatters.currency

import java.math.BigDecimal
import java.math.RoundingMode

object BigDecimalUtils {
    @JvmStatic
    fun divide(dividend: BigDecimal, divisor: BigDecimal, scale: Int): BigDecimal =
        dividend.divide(divisor, scale, RoundingMode.HALF_UP)

    /**
     * Compares values, not scales: 1.0 equals 1.00.
     */
    @JvmStatic
    fun equals(first: BigDecimal, second: BigDecimal): Boolean = first.compareTo(second) == 0

    /**
     * Text that is not a number gives zero.
     */
    @JvmStatic
    fun getBigDecimal(text: String?): BigDecimal = text?.trim()?.toBigDecimalOrNull() ?: BigDecimal.ZERO
}
