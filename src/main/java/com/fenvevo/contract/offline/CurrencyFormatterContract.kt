/*
 * Declares formatting a BigDecimal amount for a currency ISO code, and converting a Long
 * minor-unit amount to BigDecimal.
 */
package com.fenvevo.contract.offline

import java.math.BigDecimal

interface CurrencyFormatterContract {
    fun formatAmount(amount: BigDecimal, currencyIsoCode: String): String
    fun convertMinorUnitToBigDecimal(amount: Long, currencyIsoCode: String): BigDecimal
}
