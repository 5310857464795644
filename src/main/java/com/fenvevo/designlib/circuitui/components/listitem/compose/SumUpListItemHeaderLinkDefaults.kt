/*
 * Holds press-animation constants and resolves the text color of a list item header link from its
 * enabled, pressed, focused and hovered flags. The color is returned as a remembered State.
 */
package com.fenvevo.designlib.circuitui.components.listitem.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.graphics.Color
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi

internal object SumUpListItemHeaderLinkDefaults {

    internal const val pressAnimationDuration: Int = 100

    internal const val pressAnimationVerticalOffset: Int = 4

    @Composable
    fun textColorState(
        enabled: Boolean,
        pressed: Boolean,
        focused: Boolean,
        hovered: Boolean,
    ): State<Color> {
        // Disabled takes priority over pressed. Pressed uses the Subtle pressed color rather than
        // an Accent one, and hover and focus share the same Accent color.
        val textColor = when {
            !enabled -> CircuitUi.Colors.Foregrounds.Accent.disabled
            pressed -> CircuitUi.Colors.Foregrounds.Subtle.pressed
            hovered || focused -> CircuitUi.Colors.Foregrounds.Accent.hovered
            else -> CircuitUi.Colors.Foregrounds.accent
        }

        return rememberUpdatedState(textColor)
    }
}
