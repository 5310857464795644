/*
 * Exposes the tip rates as an ordered list of BigDecimal values.
 */
package com.fenvevo.contract.contracts

import java.math.BigDecimal

interface TippingContract {
    val tipRates: List<BigDecimal>
}
