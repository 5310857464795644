/*
 * Supplies the fixed sizes, shadow elevation, container color and animation duration for a header
 * bar menu, plus a factory for per-state item content colors. Colors come from the CircuitUi theme
 * and sizes are fixed dp values. The factory's result is later resolved to one color by its own
 * color() method.
 */
package com.fenvevo.designlib.circuitui.components.headerbar.compose.menu

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi

public object SumUpHeaderBarMenuDefaults {

    public val iconSize: Dp = 24.dp

    public val shadowElevation: Dp = 6.dp

    /**
     * This is a composable getter, so the theme color is read again on every access and can only
     * be read inside a composition.
     */
    public val containerColor: Color @Composable get() = CircuitUi.Colors.Backgrounds.normal

    internal const val animationDuration: Int = 100

    /**
     * By default inProgressColor is the same disabled foreground as disabledColor, so in-progress
     * and disabled items look alike unless a caller overrides one of them.
     */
    @Composable
    public fun menuItemContentColors(
        color: Color = CircuitUi.Colors.Foregrounds.normal,
        disabledColor: Color = CircuitUi.Colors.Foregrounds.Normal.disabled,
        pressedColor: Color = CircuitUi.Colors.Foregrounds.Normal.pressed,
        hoveredColor: Color = CircuitUi.Colors.Foregrounds.Normal.hovered,
        inProgressColor: Color = CircuitUi.Colors.Foregrounds.Normal.disabled,
    ): SumUpHeaderBarMenuItemContentColors {
        return SumUpHeaderBarMenuItemContentColors(
            color = color,
            disabledColor = disabledColor,
            pressedColor = pressedColor,
            hoveredColor = hoveredColor,
            inProgressColor = inProgressColor,
        )
    }

    public val progressIndicatorSize: Dp = 20.dp

    public val progressIndicatorStrokeWidth: Dp = 3.dp
}
