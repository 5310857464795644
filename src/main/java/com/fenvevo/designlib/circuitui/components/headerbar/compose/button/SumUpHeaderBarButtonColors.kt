package com.fenvevo.designlib.circuitui.components.headerbar.compose.button

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.graphics.Color

/**
 * Represents the container and content colors used in [SumUpHeaderBarIconButton].
 */
@Immutable
public data class SumUpHeaderBarButtonColors(
    val containerColor: Color,
    val contentColor: Color,
    val disabledContainerColor: Color,
    val disabledContentColor: Color,
    val pressedContainerColor: Color,
    val pressedContentColor: Color,
    val hoveredContainerColor: Color,
    val hoveredContentColor: Color,
    val inProgressContainerColor: Color,
    val inProgressContentColor: Color,
) {
    /**
     * Represents the container color for this header bar icon button, depending on the [enabled] and [inProgress] state.
     */
    @Composable
    internal fun containerColor(
        enabled: Boolean,
        pressed: Boolean,
        focused: Boolean,
        hovered: Boolean,
        inProgress: Boolean,
    ): State<Color> =
        rememberUpdatedState(
            when {
                // Branch order sets precedence: in-progress beats disabled, disabled beats
                // pressed, and pressed beats hover and focus. For example, a disabled button that
                // is also pressed gets disabledContainerColor.
                inProgress -> inProgressContainerColor
                !enabled -> disabledContainerColor
                pressed -> pressedContainerColor
                // Focus has no color of its own, so a focused button and a hovered button both get
                // hoveredContainerColor.
                !hovered && !focused -> containerColor
                else -> hoveredContainerColor
            },
        )

    /**
     * Represents the content color for this header bar icon button, depending on the [enabled] and [inProgress] state.
     */
    @Composable
    internal fun contentColor(
        enabled: Boolean,
        pressed: Boolean,
        focused: Boolean,
        hovered: Boolean,
        inProgress: Boolean,
    ): State<Color> =
        rememberUpdatedState(
            when {
                // Uses the same precedence as containerColor, so content and container always
                // resolve from the same state.
                inProgress -> inProgressContentColor
                !enabled -> disabledContentColor
                pressed -> pressedContentColor
                !hovered && !focused -> contentColor
                else -> hoveredContentColor
            },
        )
}
