/*
 * Checks which theme colour attributes the status line and status dot styles pick in a day and a
 * night configuration of CircuitUiTheme. It compares resolved colours for the day theme and the
 * chosen attributes for the night one.
 */
package com.fenvevo.designlib.circuitui.components.status

import android.content.Context
import android.content.res.Configuration
import android.util.TypedValue
import android.view.ContextThemeWrapper
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.components.status.dot.SumUpStatusDotStyle
import com.fenvevo.designlib.circuitui.components.status.line.SumUpStatusLineStyle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StatusStylesTest {

    private fun themed(night: Boolean): Context {
        val app = RuntimeEnvironment.getApplication()
        val config = Configuration(app.resources.configuration).apply {
            // Clearing the night bits with the inverted mask and then setting only the wanted one
            // keeps the rest of uiMode as it was.
            uiMode = (uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or
                if (night) Configuration.UI_MODE_NIGHT_YES else Configuration.UI_MODE_NIGHT_NO
        }
        return ContextThemeWrapper(app.createConfigurationContext(config), R.style.CircuitUiTheme)
    }

    /**
     * resolveAttribute with resolveRefs true follows references, so data holds the final colour
     * value rather than a resource id.
     */
    private fun Context.color(attr: Int) = TypedValue().also { theme.resolveAttribute(attr, it, true) }.data

    @Test
    fun statusStylesTakeTheirTokenColoursPerTheme() {
        val legacy = themed(night = false)
        val line = SumUpStatusLineStyle.Alert
        // In the day theme the Alert line's icon tint resolves to the same colour as foreground
        // Danger, and to a different colour from Confirm's tint.
        assertEquals(legacy.color(R.attr.circuitUi_tokens_foreground_Danger), legacy.color(line.getIconTintColorAttr(legacy)))
        assertNotEquals(legacy.color(SumUpStatusLineStyle.Confirm.getIconTintColorAttr(legacy)), legacy.color(line.getIconTintColorAttr(legacy)))

        // the brand refresh theme (night mode) switches the line's tint and the dot's fill, not the dot's border
        val refresh = themed(night = true)
        assertEquals(R.attr.circuitUi_tokens_background_Danger_Strong, line.getIconTintColorAttr(refresh))
        val dot = SumUpStatusDotStyle.SpecialOutline
        assertEquals(R.attr.circuitUi_tokens_foreground_Accent, dot.getBackgroundColorAttr(legacy))
        assertEquals(R.attr.circuitUi_tokens_background_Strong, dot.getBackgroundColorAttr(refresh))
    }
}
