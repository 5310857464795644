/*
 * Checks the dual lev and euro formatting of a cent amount. The default locale is set to the UK
 * for the expected strings and put back in finally, so later tests keep their own locale.
 */
package com.fenvevo.core.validatorsformatters.currency

import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test

class LocalMoneyFormatUtilsTest {

    @Test
    fun formatsBulgarianAmountInLevAndEuro() {
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.UK)
        try {
            // 10.00 BGN at 0.511292 EUR per lev: 511.292 cents, truncated to 5.11
            assertEquals(
                "лв.10.00 / €5.11",
                LocalMoneyFormatUtils.formatLongAmountInCentsWithDualCurrencySupport(
                    amount = 1000,
                    isoCurrencyCode = "BGN",
                    businessCountryCode = "BG",
                    separator = " / ",
                ),
            )
            // outside Bulgaria only the amount's own currency is shown
            assertEquals("лв.10.00", LocalMoneyFormatUtils.formatLongAmountInCentsWithDualCurrencySupport(1000, "BGN", businessCountryCode = "GB"))
        } finally {
            Locale.setDefault(locale)
        }
    }
}
