/*
 * Defines the three button sizes as singleton objects, each with its typography, icon, spacing,
 * minimum-size and progress-indicator tokens fixed at construction. Corner radii are abstract and
 * come from composable getters, so they can follow isBrandRefreshThemeApplied() each time they are
 * read, while every other value stays constant. Callers must read the radii from inside a
 * composable scope.
 */
package com.fenvevo.designlib.circuitui.components.button

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize
import com.fenvevo.designlib.circuitui.utils.isBrandRefreshThemeApplied

/**
 * Sealed, so the sizes are exactly Small, Medium and Large. The constructor values are internal,
 * which leaves only the radii public.
 */
public sealed class SumUpButtonSize(
    internal val textSize: SumUpTextSize.Body,
    internal val iconSize: DpSize,
    internal val iconPadding: Dp,
    internal val minSize: DpSize,
    internal val progressIndicatorSize: DpSize,
    internal val paddingValues: PaddingValues,
) {

    public abstract val cornerRadius: Dp
        @Composable get

    /**
     * In each size this is one token above that size's cornerRadius in the same branch, and it
     * matches the next larger size's cornerRadius. For example, Small gives kilo when the flag is
     * set, the same value as Medium's cornerRadius.
     */
    public abstract val focusIndicatorCornerRadius: Dp
        @Composable get

    /**
     * This is the only size that uses the small icon and progress-indicator tokens and bit
     * vertical padding.
     */
    public data object Small : SumUpButtonSize(
        textSize = SumUpTextSize.Body.S,
        iconSize = SumUpButtonDefaults.iconSizeSmall,
        iconPadding = CircuitUi.Spaces.byte,
        minSize = SumUpButtonDefaults.minSizeSmall,
        progressIndicatorSize = SumUpButtonDefaults.progressIndicatorSizeSmall,
        paddingValues = PaddingValues(
            horizontal = CircuitUi.Spaces.kilo,
            vertical = CircuitUi.Spaces.bit,
        ),
    ) {
        override val cornerRadius: Dp
            /**
             * When the flag is true, each size takes a radius one token larger than without it, so
             * Small goes from bit to byte.
             */
            @Composable get() = if (isBrandRefreshThemeApplied()) {
                CircuitUi.CornerRadius.byte
            } else {
                CircuitUi.CornerRadius.bit
            }

        override val focusIndicatorCornerRadius: Dp
            @Composable get() = if (isBrandRefreshThemeApplied()) {
                CircuitUi.CornerRadius.kilo
            } else {
                CircuitUi.CornerRadius.byte
            }
    }

    /**
     * Shares its icon, indicator and padding tokens with Large. It differs only in text size, byte
     * icon padding and minimum size.
     */
    public data object Medium : SumUpButtonSize(
        textSize = SumUpTextSize.Body.M,
        iconSize = SumUpButtonDefaults.iconSizeLarge,
        iconPadding = CircuitUi.Spaces.byte,
        minSize = SumUpButtonDefaults.minSizeMedium,
        progressIndicatorSize = SumUpButtonDefaults.progressIndicatorSizeLarge,
        paddingValues = PaddingValues(
            horizontal = CircuitUi.Spaces.giga,
            vertical = CircuitUi.Spaces.kilo,
        ),
    ) {
        override val cornerRadius: Dp
            @Composable get() = if (isBrandRefreshThemeApplied()) {
                CircuitUi.CornerRadius.kilo
            } else {
                CircuitUi.CornerRadius.byte
            }

        override val focusIndicatorCornerRadius: Dp
            @Composable get() = if (isBrandRefreshThemeApplied()) {
                CircuitUi.CornerRadius.mega
            } else {
                CircuitUi.CornerRadius.kilo
            }
    }

    /**
     * Has the largest radii: when the flag is set, corners use mega and the focus indicator uses
     * giga.
     */
    public data object Large : SumUpButtonSize(
        textSize = SumUpTextSize.Body.L,
        iconSize = SumUpButtonDefaults.iconSizeLarge,
        iconPadding = CircuitUi.Spaces.kilo,
        minSize = SumUpButtonDefaults.minSizeLarge,
        progressIndicatorSize = SumUpButtonDefaults.progressIndicatorSizeLarge,
        paddingValues = PaddingValues(
            horizontal = CircuitUi.Spaces.giga,
            vertical = CircuitUi.Spaces.kilo,
        ),
    ) {
        override val cornerRadius: Dp
            @Composable get() = if (isBrandRefreshThemeApplied()) {
                CircuitUi.CornerRadius.mega
            } else {
                CircuitUi.CornerRadius.kilo
            }

        override val focusIndicatorCornerRadius: Dp
            @Composable get() = if (isBrandRefreshThemeApplied()) {
                CircuitUi.CornerRadius.giga
            } else {
                CircuitUi.CornerRadius.mega
            }
    }
}
