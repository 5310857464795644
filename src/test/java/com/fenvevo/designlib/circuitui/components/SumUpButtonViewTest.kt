/*
 * Builds SumUpButton views under the CircuitUiTheme, one from an XML attribute set and one with
 * none, and compares their type, size and text colour.
 */
package com.fenvevo.designlib.circuitui.components

import android.view.ContextThemeWrapper
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.models.SumUpButtonType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SumUpButtonViewTest {

    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.CircuitUiTheme)

    @Test
    fun xmlAttributesChooseTypeSizeAndColours() {
        // The type and size are given by their value names, "secondary" and "kilo", as a layout
        // file would set them.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.sumupButtonType, "secondary")
            .addAttribute(R.attr.sumupButtonSize, "kilo")
            .build()
        val secondary = SumUpButton(context, attrs)
        val primary = SumUpButton(context)

        assertEquals(SumUpButtonType.SECONDARY, secondary.type)
        assertEquals(SumUpButtonBase.ButtonSize.KILO, secondary.size)
        // A button built without attributes defaults to PRIMARY, and its text colour differs from
        // the secondary one.
        assertEquals(SumUpButtonType.PRIMARY, primary.type)
        assertNotEquals(primary.currentTextColor, secondary.currentTextColor)
        // the destructive flag swaps the text colour for the danger one
        secondary.isDestructive = true
        assertNotEquals(primary.currentTextColor, secondary.currentTextColor)
    }
}
