/*
 * Provides BigDecimal helpers that treat null as zero when comparing and dividing. Division sets
 * both operands to a fixed scale with half-up rounding before dividing. Amounts are formatted
 * without grouping, and numbers or US-formatted strings are parsed into BigDecimal.
 */
package com.fenvevo.designlib.circuitui.extensions

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.ParseException
import java.text.ParsePosition
import java.util.Locale

/**
 * DecimalFormat.getInstance() uses the default locale, so the decimal separator follows the
 * device; with 2 places, 3.456 gives "3.46" in a US locale.
 */
fun BigDecimal.formatAmountDecimal(decimalPlaces: Int): String {
    val format = DecimalFormat.getInstance().apply {
        isGroupingUsed = false
        minimumFractionDigits = decimalPlaces
        maximumFractionDigits = decimalPlaces
    }

    return format.format(this)
}

infix fun BigDecimal?.isEquals(value: BigDecimal) = compareToBigDecimal(value) == 0

infix fun BigDecimal?.compareToBigDecimal(value: BigDecimal?) = (this ?: BigDecimal.ZERO)
    .compareTo(value ?: BigDecimal.ZERO)

/**
 * Both operands are set to scale 10 first, so the quotient keeps scale 10, e.g. 1 divided by 3
 * gives 0.3333333333; a null divisor becomes zero and division by zero throws ArithmeticException.
 */
infix fun BigDecimal?.divideBigDecimal(value: BigDecimal?): BigDecimal =
    prepare(this).divide(prepare(value), ROUNDING_MODE)

fun BigDecimal?.divideBigDecimal(value: BigDecimal?, finalScale: Int): BigDecimal =
    (this divideBigDecimal value).setScale(finalScale, ROUNDING_MODE)

private fun prepare(value: BigDecimal?): BigDecimal {
    return (value ?: BigDecimal.ZERO).setScale(OPERATIONS_SCALE, ROUNDING_MODE)
}

@Suppress("ComplexCondition")
@Throws(IllegalArgumentException::class)
fun Any.getBigDecimal(): BigDecimal? = when {
    this is BigDecimal -> this
    this is Number -> BigDecimal(this.toString())
    this is String && this.trim { it <= ' ' }.isNotEmpty() -> {
        try {
            val text = this.trim { it <= ' ' }
            val position = ParsePosition(0)
            val parsed = NUMBER_FORMAT.parse(text, position)
            // The parser stops at the first character it cannot read, so text with trailing
            // characters, such as "12.5abc" stopping at index 4, is rejected instead of silently
            // truncated.
            if (position.index != text.length) throw ParseException(text, position.index)
            BigDecimal(parsed?.toString() ?: "")
        } catch (e: ParseException) {
            throw IllegalArgumentException("$this is not a valid decimal value", e)
        }
    }

    else -> null
}

// Defines the accuracy of the calculators. We should use big enough scale.
private const val OPERATIONS_SCALE = 10

private const val DECIMAL_PLACES = 2

// Defines the rounding mode of the calculators
private val ROUNDING_MODE = RoundingMode.HALF_UP

private val NUMBER_FORMAT = NumberFormat.getInstance(Locale.US).apply {
    minimumFractionDigits = DECIMAL_PLACES
    maximumFractionDigits = DECIMAL_PLACES
    isGroupingUsed = true
    (this as? DecimalFormat)?.isParseBigDecimal = true
}
