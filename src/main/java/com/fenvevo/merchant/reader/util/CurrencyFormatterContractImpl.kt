/*
 * Implements the offline currency formatting contract by passing both operations unchanged to
 * LocalMoneyFormatUtils.
 */
package com.fenvevo.merchant.reader.util

import com.fenvevo.contract.offline.CurrencyFormatterContract
import com.fenvevo.core.validatorsformatters.currency.LocalMoneyFormatUtils

import java.math.BigDecimal

import javax.inject.Inject

class CurrencyFormatterContractImpl @Inject constructor() : CurrencyFormatterContract {

    override fun formatAmount(amount: BigDecimal, currencyIsoCode: String): String =
        LocalMoneyFormatUtils.formatAmount(amount, currencyIsoCode)

    /**
     * Turns an amount in minor units, such as cents, into a BigDecimal, leaving the currency's
     * scale to LocalMoneyFormatUtils.
     */
    override fun convertMinorUnitToBigDecimal(amount: Long, currencyIsoCode: String): BigDecimal =
        LocalMoneyFormatUtils.convertMinorUnitToBigDecimal(amount, currencyIsoCode)
}
