package com.fenvevo.reader.sdk.contracts

import com.fenvevo.contract.contracts.TippingContract
import java.math.BigDecimal
import javax.inject.Inject

class SdkTippingContract @Inject constructor() : TippingContract {
    /**
     * BigDecimal(String) keeps the exact decimal value, so 0.1 here is exactly one
     * tenth.
     */
    override val tipRates: List<BigDecimal>
        get() {
            return listOf(
                BigDecimal("0.1"),
                BigDecimal("0.15"),
                BigDecimal("0.2"),
            )
        }
}
