package com.fenvevo.txresult.usecase

import com.fenvevo.core.validatorsformatters.currency.LocalMoneyFormatUtils
import java.math.BigDecimal
import javax.inject.Inject

/**
 * Injectable wrapper around LocalMoneyFormatUtils.formatAmount; the result is whatever that
 * formatter produces for the given currency code.
 */
class ConvertAmountToAmountStringUseCase @Inject constructor() {

    /**
     * Returns a formatted string representation of a monetary amount.
     *
     * @param amount The monetary amount.
     * @param currency The currency code.
     * @return The formatted monetary amount.
     */
    operator fun invoke(amount: BigDecimal, currency: String): String {
        return LocalMoneyFormatUtils.formatAmount(amount, currency)
    }
}
