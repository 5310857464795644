/*
 * Models three button prominence levels (Primary, Secondary and Tertiary). Each level supplies
 * theme colors for content, container and border in every interaction state and in a destructive
 * variant, plus a fixed press offset and a focus ring color and offset. Most getters are
 * @Composable because they read theme tokens and LocalDensity from the current composition, so
 * they can only be read while composing. Inside each getter, one isBrandRefreshThemeApplied()
 * check chooses between two token sets. Container and border are nullable so that a level can
 * return null instead of a color set.
 */
package com.fenvevo.designlib.circuitui.components.button

import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.utils.isBrandRefreshThemeApplied

/**
 * Sealed, so Primary, Secondary and Tertiary are the only implementations and a when over a
 * prominence needs no else branch.
 */
sealed interface SumUpButtonProminence {

    /**
     * Composable getter, so a new color set is built from theme tokens on each read during
     * composition rather than cached in the object.
     */
    @get:Composable
    val contentColor: SumUpButtonColors

    /**
     * A plain value, unlike the other members, so it is fixed per level and does not depend on
     * theme or density: y is 2 for Primary and Secondary and 4 for Tertiary, and x is always 0.
     */
    val contentPressIntOffset: IntOffset

    /**
     * Null from Tertiary. Primary and Secondary return a color set.
     */
    @get:Composable
    val containerColor: SumUpButtonColors?

    @get:Composable
    val borderColor: SumUpButtonColors?

    @get:Composable
    val focusBorderColor: Color

    /**
     * Derived from dp defaults through LocalDensity, so the pixel result changes with the device
     * density.
     */
    @get:Composable
    val focusBorderOffset: Offset

    /**
     * Filled style: light-on-strong content over a strong background, with no border.
     */
    data object Primary : SumUpButtonProminence {
        override val contentColor: SumUpButtonColors
            @Composable
            get() {
                // The flag is read once, so every field of the returned set follows the same theme
                // branch within one call.
                val isBrandRefresh = isBrandRefreshThemeApplied()
                // Default, focus and defaultDestructive content all use onStrong. Without the
                // refresh theme, pressed also stays onStrong, so the content color does not change
                // when pressed.
                return SumUpButtonColors(
                    default = CircuitUi.Colors.Foregrounds.onStrong,
                    disabled = if (isBrandRefresh) {
                        CircuitUi.Colors.Foregrounds.OnStrong.disabled
                    } else {
                        CircuitUi.Colors.Foregrounds.Normal.disabled
                    },
                    pressed = if (isBrandRefresh) {
                        CircuitUi.Colors.Foregrounds.OnStrong.pressed
                    } else {
                        CircuitUi.Colors.Foregrounds.onStrong
                    },
                    focus = CircuitUi.Colors.Foregrounds.onStrong,
                    hovered = CircuitUi.Colors.Foregrounds.OnStrong.hovered,
                    progressIndicator = Color.Transparent,
                    defaultDestructive = CircuitUi.Colors.Foregrounds.onStrong,
                    disabledDestructive = CircuitUi.Colors.Foregrounds.Danger.disabled,
                    pressedDestructive = if (isBrandRefresh) {
                        CircuitUi.Colors.Foregrounds.OnStrong.pressed
                    } else {
                        CircuitUi.Colors.Foregrounds.onStrong
                    },
                    focusDestructive = CircuitUi.Colors.Foregrounds.onStrong,
                    hoveredDestructive = CircuitUi.Colors.Foregrounds.OnStrong.hovered,
                    progressIndicatorDestructive = Color.Transparent,
                )
            }

        /**
         * Shared with Secondary. Tertiary uses a larger y of 4.
         */
        override val contentPressIntOffset: IntOffset = IntOffset(0, 2)

        /**
         * Declared non-null even though the interface allows null, so callers holding Primary
         * directly get a non-null set.
         */
        override val containerColor: SumUpButtonColors
            @Composable
            get() {
                val isBrandRefresh = isBrandRefreshThemeApplied()
                // With the refresh theme, tokens come from the Strong group. Otherwise they come
                // from the Accent.Strong group, except disabled and progressIndicator, which fall
                // back to Highlight.disabled.
                return SumUpButtonColors(
                    default = if (isBrandRefresh) {
                        CircuitUi.Colors.Backgrounds.strong
                    } else {
                        CircuitUi.Colors.Backgrounds.Accent.strong
                    },
                    disabled = if (isBrandRefresh) {
                        CircuitUi.Colors.Backgrounds.Strong.disabled
                    } else {
                        CircuitUi.Colors.Backgrounds.Highlight.disabled
                    },
                    pressed = if (isBrandRefresh) {
                        CircuitUi.Colors.Backgrounds.Strong.pressed
                    } else {
                        CircuitUi.Colors.Backgrounds.Accent.Strong.pressed
                    },
                    focus = if (isBrandRefresh) {
                        CircuitUi.Colors.Backgrounds.strong
                    } else {
                        CircuitUi.Colors.Backgrounds.Accent.strong
                    },
                    hovered = if (isBrandRefresh) {
                        CircuitUi.Colors.Backgrounds.Strong.hovered
                    } else {
                        CircuitUi.Colors.Backgrounds.Accent.Strong.hovered
                    },
                    progressIndicator = if (isBrandRefresh) {
                        // The progress-indicator background reuses the disabled token of the
                        // active theme branch, so it matches the disabled container.
                        CircuitUi.Colors.Backgrounds.Strong.disabled
                    } else {
                        CircuitUi.Colors.Backgrounds.Highlight.disabled
                    },
                    defaultDestructive = CircuitUi.Colors.Backgrounds.Danger.strong,
                    disabledDestructive = CircuitUi.Colors.Backgrounds.Danger.disabled,
                    pressedDestructive = CircuitUi.Colors.Backgrounds.Danger.Strong.pressed,
                    focusDestructive = CircuitUi.Colors.Backgrounds.Danger.strong,
                    hoveredDestructive = CircuitUi.Colors.Backgrounds.Danger.Strong.hovered,
                    progressIndicatorDestructive = CircuitUi.Colors.Backgrounds.Danger.disabled,
                )
            }

        /**
         * Primary supplies no border color set.
         */
        override val borderColor: SumUpButtonColors?
            @Composable
            get() = null

        override val focusBorderColor: Color
            @Composable
            get() = CircuitUi.Colors.Borders.focus

        override val focusBorderOffset: Offset
            @Composable
            get() {
                // LocalDensity.current can only be read in composition, which is why this getter
                // is @Composable. For example, a 2.dp offset at density 3 becomes 6f px.
                val density = LocalDensity.current
                return Offset(
                    x = density.run { SumUpButtonDefaults.focusIndicatorHorizontalOffset.toPx() },
                    y = density.run { SumUpButtonDefaults.focusIndicatorVerticalOffset.toPx() },
                )
            }
    }

    /**
     * Outlined style: neutral content over a subtle or normal background, with a border set.
     */
    data object Secondary : SumUpButtonProminence {
        override val contentColor: SumUpButtonColors
            @Composable
            get() {
                val isBrandRefresh = isBrandRefreshThemeApplied()
                return SumUpButtonColors(
                    default = CircuitUi.Colors.Foregrounds.normal,
                    disabled = CircuitUi.Colors.Foregrounds.Normal.disabled,
                    pressed = if (isBrandRefresh) {
                        CircuitUi.Colors.Foregrounds.Normal.pressed
                    } else {
                        CircuitUi.Colors.Foregrounds.normal
                    },
                    focus = CircuitUi.Colors.Foregrounds.normal,
                    hovered = CircuitUi.Colors.Foregrounds.Normal.hovered,
                    progressIndicator = Color.Transparent,
                    defaultDestructive = CircuitUi.Colors.Foregrounds.danger,
                    disabledDestructive = CircuitUi.Colors.Foregrounds.Danger.disabled,
                    pressedDestructive = CircuitUi.Colors.Foregrounds.Danger.pressed,
                    focusDestructive = CircuitUi.Colors.Foregrounds.danger,
                    hoveredDestructive = CircuitUi.Colors.Foregrounds.Danger.hovered,
                    progressIndicatorDestructive = Color.Transparent,
                )
            }

        override val contentPressIntOffset: IntOffset = IntOffset(0, 2)

        override val containerColor: SumUpButtonColors
            @Composable
            get() {
                val isBrandRefresh = isBrandRefreshThemeApplied()
                return SumUpButtonColors(
                    default = if (isBrandRefresh) {
                        CircuitUi.Colors.Backgrounds.subtle
                    } else {
                        CircuitUi.Colors.Backgrounds.normal
                    },
                    disabled = if (isBrandRefresh) {
                        CircuitUi.Colors.Backgrounds.Subtle.disabled
                    } else {
                        CircuitUi.Colors.Backgrounds.normal
                    },
                    pressed = CircuitUi.Colors.Backgrounds.Normal.pressed,
                    focus = if (isBrandRefresh) {
                        CircuitUi.Colors.Backgrounds.subtle
                    } else {
                        CircuitUi.Colors.Backgrounds.normal
                    },
                    hovered = if (isBrandRefresh) {
                        CircuitUi.Colors.Backgrounds.Subtle.hovered
                    } else {
                        CircuitUi.Colors.Backgrounds.Normal.hovered
                    },
                    progressIndicator = if (isBrandRefresh) {
                        CircuitUi.Colors.Backgrounds.Subtle.disabled
                    } else {
                        CircuitUi.Colors.Backgrounds.normal
                    },
                    defaultDestructive = if (isBrandRefresh) {
                        CircuitUi.Colors.Backgrounds.subtle
                    } else {
                        CircuitUi.Colors.Backgrounds.normal
                    },
                    disabledDestructive = if (isBrandRefresh) {
                        CircuitUi.Colors.Backgrounds.Subtle.disabled
                    } else {
                        CircuitUi.Colors.Backgrounds.normal
                    },
                    pressedDestructive = CircuitUi.Colors.Backgrounds.Danger.pressed,
                    focusDestructive = if (isBrandRefresh) {
                        CircuitUi.Colors.Backgrounds.subtle
                    } else {
                        CircuitUi.Colors.Backgrounds.normal
                    },
                    hoveredDestructive = if (isBrandRefresh) {
                        CircuitUi.Colors.Backgrounds.Danger.hovered
                    } else {
                        CircuitUi.Colors.Backgrounds.Normal.hovered
                    },
                    progressIndicatorDestructive = if (isBrandRefresh) {
                        CircuitUi.Colors.Backgrounds.Danger.disabled
                    } else {
                        CircuitUi.Colors.Backgrounds.normal
                    },
                )
            }

        /**
         * Non-null override: Secondary is the only level here with a border set.
         */
        override val borderColor: SumUpButtonColors
            @Composable
            get() = SumUpButtonColors(
                default = CircuitUi.Colors.Borders.normal,
                disabled = CircuitUi.Colors.Borders.Normal.disabled,
                pressed = CircuitUi.Colors.Borders.Normal.pressed,
                focus = CircuitUi.Colors.Borders.normal,
                hovered = CircuitUi.Colors.Borders.Normal.hovered,
                progressIndicator = CircuitUi.Colors.Borders.Normal.disabled,
                defaultDestructive = CircuitUi.Colors.Borders.normal,
                disabledDestructive = CircuitUi.Colors.Borders.Normal.disabled,
                pressedDestructive = CircuitUi.Colors.Borders.Danger.pressed,
                focusDestructive = CircuitUi.Colors.Borders.normal,
                hoveredDestructive = if (isBrandRefreshThemeApplied()) {
                    CircuitUi.Colors.Borders.Danger.hovered
                } else {
                    CircuitUi.Colors.Borders.Normal.hovered
                },
                progressIndicatorDestructive = CircuitUi.Colors.Borders.Normal.disabled,
            )

        /**
         * All three levels use the same focus border token.
         */
        override val focusBorderColor: Color
            @Composable
            get() = CircuitUi.Colors.Borders.focus

        override val focusBorderOffset: Offset
            @Composable
            get() {
                val density = LocalDensity.current
                return Offset(
                    x = density.run { SumUpButtonDefaults.focusIndicatorHorizontalOffset.toPx() },
                    y = density.run { SumUpButtonDefaults.focusIndicatorVerticalOffset.toPx() },
                )
            }
    }

    /**
     * Text-style level: it has content colors only, with null container and border.
     */
    data object Tertiary : SumUpButtonProminence {
        override val contentColor: SumUpButtonColors
            @Composable
            get() {
                // Without the refresh theme, default and focus content use the accent token and
                // pressed uses subtle. With it, they use normal and Normal.pressed.
                val isBrandRefresh = isBrandRefreshThemeApplied()
                return SumUpButtonColors(
                    default = if (isBrandRefresh) {
                        CircuitUi.Colors.Foregrounds.normal
                    } else {
                        CircuitUi.Colors.Foregrounds.accent
                    },
                    disabled = CircuitUi.Colors.Foregrounds.Normal.disabled,
                    pressed = if (isBrandRefresh) {
                        CircuitUi.Colors.Foregrounds.Normal.pressed
                    } else {
                        CircuitUi.Colors.Foregrounds.subtle
                    },
                    focus = if (isBrandRefresh) {
                        CircuitUi.Colors.Foregrounds.normal
                    } else {
                        CircuitUi.Colors.Foregrounds.accent
                    },
                    hovered = CircuitUi.Colors.Foregrounds.Normal.hovered,
                    progressIndicator = Color.Transparent,
                    defaultDestructive = CircuitUi.Colors.Foregrounds.danger,
                    disabledDestructive = CircuitUi.Colors.Foregrounds.Danger.disabled,
                    pressedDestructive = CircuitUi.Colors.Foregrounds.Danger.pressed,
                    focusDestructive = CircuitUi.Colors.Foregrounds.danger,
                    hoveredDestructive = CircuitUi.Colors.Foregrounds.Danger.hovered,
                    progressIndicatorDestructive = Color.Transparent,
                )
            }

        /**
         * The press offset is twice that of the other levels: y is 4 instead of 2.
         */
        override val contentPressIntOffset: IntOffset = IntOffset(0, 4)

        /**
         * Both container and border return null, so this level defines no background or outline
         * colors.
         */
        override val containerColor: SumUpButtonColors?
            @Composable
            get() = null

        override val borderColor: SumUpButtonColors?
            @Composable
            get() = null

        override val focusBorderColor: Color
            @Composable
            get() = CircuitUi.Colors.Borders.focus

        /**
         * Uses the extended horizontal default instead of focusIndicatorHorizontalOffset. The
         * vertical offset is the same as for the other two levels.
         */
        override val focusBorderOffset: Offset
            @Composable
            get() {
                val density = LocalDensity.current
                return Offset(
                    x = density.run { SumUpButtonDefaults.focusIndicatorHorizontalExtendedOffset.toPx() },
                    y = density.run { SumUpButtonDefaults.focusIndicatorVerticalOffset.toPx() },
                )
            }
    }
}
