/*
 * Formats and parses BigDecimal amounts with the default locale's NumberFormat, without grouping,
 * and adds helpers for null and zero.
 */
package com.fenvevo.core.validatorsformatters.currency

import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.ParsePosition

fun BigDecimal.formatAmountDecimal(decimalPlaces: Int? = null): String {
    val nf = NumberFormat.getInstance()
    // With no decimalPlaces, the value's own scale is used. 12.50 keeps two digits, and 1E+3, with
    // scale -3, gets none.
    val decimalPlacesValue = decimalPlaces ?: this.countFractionalDigits()
    nf.isGroupingUsed = false
    nf.minimumFractionDigits = decimalPlacesValue
    nf.maximumFractionDigits = decimalPlacesValue
    return nf.format(this)
}

fun String.parseBigDecimal(): BigDecimal? {
    val position = ParsePosition(0)
    return runCatching {
        ((NumberFormat.getInstance() as DecimalFormat).apply {
            isParseBigDecimal = true
        }.parse(this, position) as BigDecimal).also { check(position.index == length) }
    }.getOrNull()
}

fun BigDecimal.formatAmountDecimal(currencyCode: String): String? {
    // Any exception thrown while getting decimal places or formatting turns into a null result.
    return runCatching {
        val decimalPlaces = LocalMoneyFormatUtils.getDecimalPlaces(currencyCode)
        this.formatAmountDecimal(decimalPlaces)
    }.getOrNull()
}

fun BigDecimal.countFractionalDigits(): Int = scale().takeIf { it > 0 } ?: 0

/**
 * compareTo makes 0.00 count as zero, which equals would not.
 */
fun BigDecimal?.isNullOrZero(): Boolean = this == null || this.compareTo(BigDecimal.ZERO) == 0

fun BigDecimal?.orZero(): BigDecimal {
    return this ?: BigDecimal.ZERO
}
