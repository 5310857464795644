package com.fenvevo.designlib.circuitui.components

import java.math.BigDecimal

/** Turns an amount into the text an amount field shows; the field then takes decimal input. */
fun interface CurrencyFormatter {
    fun format(amount: BigDecimal): String
}
