/*
 * Tells whether a character is the locale's decimal, monetary decimal or grouping separator, so
 * grouping separators also count.
 */
package com.fenvevo.core.validatorsformatters.text

import java.text.DecimalFormatSymbols
import java.util.Locale

fun Char.isDecimalSeparator(locale: Locale = Locale.getDefault()): Boolean {
    val currencySymbols = DecimalFormatSymbols(locale)
    return setOf(
        currencySymbols.decimalSeparator,
        currencySymbols.monetaryDecimalSeparator,
        currencySymbols.groupingSeparator
    ).contains(this)
}
