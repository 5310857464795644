/*
 * Checks how SumUpTextField formats and limits amounts: two decimal places, a maximum of 100, and
 * no text for zero.
 */
package com.fenvevo.designlib.circuitui.components

import android.view.ContextThemeWrapper
import com.fenvevo.designlib.circuitui.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class SumUpTextFieldTest {

    @Test
    fun amountEntryKeepsPlacesAndMaximum() {
        val field = SumUpTextField(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.CircuitUiTheme))
        // setScale(2) with no rounding mode is exact here, so 12.5 becomes "12.50". An amount with
        // more than two places would throw.
        field.currencyFormatter = CurrencyFormatter { it.setScale(2).toPlainString() }
        field.setMaxAmount(BigDecimal("100"))
        field.setAmount(BigDecimal.ZERO)
        assertEquals("", field.text) // zero is not shown unless allowed
        field.setAmount(BigDecimal("12.5"))
        assertEquals("12.50", field.text)
        field.inputField.append("1") // a third fractional digit
        assertEquals("12.50", field.text)
        // 150 exceeds the maximum of 100 set above, so the field is emptied.
        field.text = "150"
        assertEquals("", field.text) // above the maximum
    }
}
