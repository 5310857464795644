/*
 * Holds the five foreground colors of a header bar menu item and picks the one matching the item's
 * interaction state.
 */
package com.fenvevo.designlib.circuitui.components.headerbar.compose.menu

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.graphics.Color

public data class SumUpHeaderBarMenuItemContentColors(
    val color: Color,
    val disabledColor: Color,
    val pressedColor: Color,
    val hoveredColor: Color,
    val inProgressColor: Color,
) {

    @Suppress("LongParameterList")
    @Composable
    internal fun color(
        enabled: Boolean,
        pressed: Boolean,
        focused: Boolean,
        hovered: Boolean,
        inProgress: Boolean,
    ): State<Color> {
        // The first matching branch wins. For example, inProgress=true with enabled=false gives
        // inProgressColor, and enabled=false with pressed=true gives disabledColor.
        val targetValue = when {
            inProgress -> inProgressColor
            !enabled -> disabledColor
            pressed -> pressedColor
            hovered || focused -> hoveredColor
            else -> color
        }

        // The same State object is kept across recompositions, and only its value is updated to
        // the new target.
        return rememberUpdatedState(targetValue)
    }
}
