/*
 * Moves amounts between doubles and whole cents by scaling by 100 and rounding to the nearest
 * value, so 0.125 gives 13 cents.
 */
package com.fenvevo.core.validatorsformatters.currency

import kotlin.math.roundToInt
import kotlin.math.roundToLong

fun Double.convertToCents(): Long {
    return ((this * 100).roundToLong())
}

fun Long.convertCentsToDoubleAmount(): Double {
    return (this / 100.0)
}

fun Double.formatToTwoDecimals(): Double {
    return ((this * 100.0).roundToInt()) / 100.0
}
