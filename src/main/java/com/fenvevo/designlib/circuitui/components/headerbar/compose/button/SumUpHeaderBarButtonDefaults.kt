package com.fenvevo.designlib.circuitui.components.headerbar.compose.button

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi

/**
 * Defaults for [SumUpHeaderBarIconButton].
 */
public object SumUpHeaderBarButtonDefaults {

    /**
     * Default shape of [SumUpHeaderBarIconButton].
     */
    internal val shape: Shape = RoundedCornerShape(50)

    /**
     * Minimal width of [SumUpHeaderBarIconButton].
     */
    internal val minWidth = 32.dp

    /**
     * Minimal height of [SumUpHeaderBarIconButton].
     */
    internal val minHeight = 32.dp

    /**
     * Default size of icon drawn by [SumUpHeaderBarIconButton].
     */
    internal val iconSize = 24.dp

    /**
     * Default progress indicator size of icon drawn by [SumUpHeaderBarIconButton] during in-progress state.
     */
    internal val progressIndicatorSize = 20.dp

    /**
     * Default progress indicator stroke width of icon drawn by [SumUpHeaderBarIconButton] during in-progress state.
     */
    internal val progressIndicatorStrokeWidth = 3.dp

    /**
     * Default scaling factor for the pressed animation state.
     */
    public const val pressAnimationScale: Float = 0.9f

    /**
     * Default duration (ms) for the pressed animation state.
     */
    public const val pressAnimationDuration: Int = 100

    /**
     * Default configuration of header bar icon button colors.
     */
    @Composable
    public fun headerBarButtonColors(
        containerColor: Color = CircuitUi.Colors.Backgrounds.subtle,
        contentColor: Color = CircuitUi.Colors.Foregrounds.normal,
        disabledContainerColor: Color = CircuitUi.Colors.Backgrounds.Subtle.disabled,
        disabledContentColor: Color = CircuitUi.Colors.Foregrounds.Normal.disabled,
        pressedContainerColor: Color = CircuitUi.Colors.Backgrounds.Subtle.pressed,
        pressedContentColor: Color = CircuitUi.Colors.Foregrounds.Normal.pressed,
        hoveredContainerColor: Color = CircuitUi.Colors.Backgrounds.Subtle.hovered,
        hoveredContentColor: Color = CircuitUi.Colors.Foregrounds.Normal.hovered,
        inProgressContainerColor: Color = CircuitUi.Colors.Backgrounds.Subtle.disabled,
        inProgressContentColor: Color = CircuitUi.Colors.Foregrounds.Normal.disabled,
    ): SumUpHeaderBarButtonColors =
        SumUpHeaderBarButtonColors(
            containerColor = containerColor,
            contentColor = contentColor,
            disabledContainerColor = disabledContainerColor,
            disabledContentColor = disabledContentColor,
            pressedContainerColor = pressedContainerColor,
            pressedContentColor = pressedContentColor,
            hoveredContainerColor = hoveredContainerColor,
            hoveredContentColor = hoveredContentColor,
            inProgressContainerColor = inProgressContainerColor,
            inProgressContentColor = inProgressContentColor,
        )
}
