package com.fenvevo.designlib.circuitui.components.button

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.graphics.Color

/**
 * Defines colors of SumUp button content (background and foreground) depending on button state.
 *
 * Do not forget to validate accessibility, when setting colors (e.g., by using contrast checker).
 *
 * @property color Color of the enabled button.
 * @property disabledColor Color of the disabled button.
 * @property pressedColor Color of the pressed button.
 * @property focusedColor Color of the focused button.
 * @property hoveredColor Color of the hovered button.
 * @property loadingColor Color of the button, when [SumUpButton] is in loading state.
 * @property destructiveColor Color of the enabled button of destructive kind.
 * @property destructiveDisabledColor Color of the disabled button of destructive kind.
 * @property destructivePressedColor Color of the pressed button of destructive kind.
 * @property destructiveFocusedColor Color of the focused button of destructive kind.
 * @property destructiveHoveredColor Color of the hovered button of destructive kind.
 * @property destructiveLoadingColor Color of the button of destructive kind, when [SumUpButton] is in loading state.
 */
data class SumUpButtonColors(
    val color: Color,
    val disabledColor: Color,
    val pressedColor: Color,
    val focusedColor: Color,
    val hoveredColor: Color,
    val loadingColor: Color,
    val destructiveColor: Color,
    val destructiveDisabledColor: Color,
    val destructivePressedColor: Color,
    val destructiveFocusedColor: Color,
    val destructiveHoveredColor: Color,
    val destructiveLoadingColor: Color
) {
    /**
     * Returns [State] of the button color for the given button state.
     *
     * Loading takes precedence over disabled, disabled over pressed, pressed over focused
     * and focused over hovered.
     *
     * @param enabled Whether [SumUpButton] is enabled.
     * @param pressed Whether [SumUpButton] is pressed.
     * @param focused Whether [SumUpButton] is focused.
     * @param hovered Whether [SumUpButton] is hovered.
     * @param loading Whether [SumUpButton] is loading.
     * @param destructive Whether [SumUpButton] has destructive type.
     */
    @Composable
    internal fun value(
        enabled: Boolean,
        pressed: Boolean,
        focused: Boolean,
        hovered: Boolean,
        loading: Boolean,
        destructive: Boolean
    ): State<Color> {
        // rememberUpdatedState keeps one State instance across recompositions and only swaps its
        // value, so readers of the returned State see color changes without receiving a new
        // object.
        return rememberUpdatedState(
            if (destructive) {
                // Order of branches is the precedence. With loading = true and enabled = false
                // this gives destructiveLoadingColor; with enabled = false and pressed = true it
                // gives destructiveDisabledColor.
                when {
                    loading -> destructiveLoadingColor
                    // Placed before pressed, focused and hovered so a disabled button never shows
                    // interaction feedback, even if those flags are still true.
                    !enabled -> destructiveDisabledColor
                    pressed -> destructivePressedColor
                    focused -> destructiveFocusedColor
                    hovered -> destructiveHoveredColor
                    else -> destructiveColor
                }
            } else {
                // Same precedence as the destructive branch. Keep both orders in sync, or the two
                // kinds resolve mixed states differently.
                when {
                    loading -> loadingColor
                    !enabled -> disabledColor
                    pressed -> pressedColor
                    focused -> focusedColor
                    hovered -> hoveredColor
                    else -> color
                }
            }
        )
    }
}
