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
 * @property default Color of the enabled button.
 * @property disabled Color of the disabled button.
 * @property pressed Color of the pressed button.
 * @property focus Color of the focused button.
 * @property hovered Color of the hovered button.
 * @property progressIndicator Color of the button, when [SumUpButton] is in loading state.
 * @property defaultDestructive Color of the enabled button of destructive kind.
 * @property disabledDestructive Color of the disabled button of destructive kind.
 * @property pressedDestructive Color of the pressed button of destructive kind.
 * @property focusDestructive Color of the focused button of destructive kind.
 * @property hoveredDestructive Color of the hovered button of destructive kind.
 * @property progressIndicatorDestructive Color of the button of destructive kind, when [SumUpButton] is in loading state.
 */
data class SumUpButtonColors(
    val default: Color,
    val disabled: Color,
    val pressed: Color,
    val focus: Color,
    val hovered: Color,
    val progressIndicator: Color,
    val defaultDestructive: Color,
    val disabledDestructive: Color,
    val pressedDestructive: Color,
    val focusDestructive: Color,
    val hoveredDestructive: Color,
    val progressIndicatorDestructive: Color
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
                    loading -> progressIndicatorDestructive
                    // Placed before pressed, focused and hovered so a disabled button never shows
                    // interaction feedback, even if those flags are still true.
                    !enabled -> disabledDestructive
                    pressed -> pressedDestructive
                    focused -> focusDestructive
                    hovered -> hoveredDestructive
                    else -> defaultDestructive
                }
            } else {
                // Same precedence as the destructive branch. Keep both orders in sync, or the two
                // kinds resolve mixed states differently.
                when {
                    loading -> progressIndicator
                    !enabled -> disabled
                    pressed -> this.pressed
                    focused -> focus
                    hovered -> this.hovered
                    else -> default
                }
            }
        )
    }
}
