package com.fenvevo.designlib.circuitui.components.button

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

/**
 * Contains the default values used by the Sumup design library [SumUpButton].
 */
public object SumUpButtonDefaults {
    /**
     * The width and height of the size [Size.Small].
     */
    public val minSizeSmall: DpSize =
        DpSize(width = 32.dp, height = 32.dp)

    /**
     * The width and height of the size [Size.Medium].
     */
    public val minSizeMedium: DpSize =
        DpSize(width = 48.dp, height = 48.dp)

    /**
     * The width and height of the size [Size.Large].
     */
    public val minSizeLarge: DpSize =
        DpSize(width = 72.dp, height = 72.dp)

    /**
     * The width and height of the icon inside the [SumUpButton] of size [Size.Small].
     */
    public val iconSizeSmall: DpSize =
        DpSize(width = 16.dp, height = 16.dp)

    /**
     * The width and height of the icon inside the [SumUpButton] of size [Size.Medium] and [Size.Large].
     */
    public val iconSizeLarge: DpSize =
        DpSize(width = 24.dp, height = 24.dp)

    /**
     * The width and height of the progress indicator inside the [SumUpButton] of size [Size.Small].
     */
    public val progressIndicatorSizeSmall: DpSize = iconSizeSmall

    /**
     * The width and height of the progress indicator inside the [SumUpButton] of size [Size.Medium] and
     * [Size.Large].
     */
    public val progressIndicatorSizeLarge: DpSize = iconSizeLarge

    /**
     * Width of progress indicator stroke.
     */
    internal val progressIndicatorStrokeWidth: Dp = 3.dp

    /**
     * Offset along X axis from border of button bounds to border of focus indicator.
     * The offset is applied to both start side of button and end side of button.
     */
    public val focusIndicatorHorizontalOffset: Dp = (-4).dp

    /**
     * Offset along X axis from border of button bounds to border of focus indicator.
     * Offset is applied when button is without content and has its [Size.Medium] or [Size.Large].
     * The offset is applied to both start side of button and end side of button.
     */
    public val focusIndicatorHorizontalExtendedOffset: Dp = (-8).dp

    /**
     * Offset along Y axis from border of button bounds to border of focus indicator.
     * The offset is applied to both top side of button and bottom side of button.
     */
    public val focusIndicatorVerticalOffset: Dp = (-4).dp

    /**
     * Animation duration for changes of button color (give visual feedback for focus, hover, press).
     */
    internal const val stateChangeAnimationDuration = 100

    // Delay in milliseconds before a press release is applied.
    internal const val pressReleaseDelayInMillis = 150L

    // Vertical shift of button content on press.
    internal const val contentPressVerticalOffset: Int = 2
    /**
     * Always twice contentPressVerticalOffset: with 2 this is 4. Changing the base value moves
     * both shifts together.
     */
    internal const val contentPressVerticalExtendedOffset: Int = contentPressVerticalOffset * 2
}
