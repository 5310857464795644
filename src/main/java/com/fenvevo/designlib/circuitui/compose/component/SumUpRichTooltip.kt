package com.fenvevo.designlib.circuitui.compose.component

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.rememberTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties

import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi

/**
 * Creates and remembers a [SumUpRichTooltipState].
 *
 * @param initiallyVisible Whether the tooltip is visible initially.
 */
@Composable
public fun rememberSumUpRichTooltipState(initiallyVisible: Boolean = false): SumUpRichTooltipState =
    remember { SumUpRichTooltipState(initiallyVisible) }

/**
 * Composable that displays a rich tooltip overlay next to the wrapped [content].
 *
 * @param state The [SumUpRichTooltipState] to control visibility.
 * @param body Body text displayed in the tooltip, above the [customBottomContent].
 * @param modifier The modifier to apply to the tooltip content anchor.
 * @param position Side of the tooltip relative to the [content]. Default is
 * [SumUpRichTooltipPosition.Bottom].
 * @param title Optional title displayed at tooltip's header.
 * @param icon Optional icon/illustration displayed as tooltip's header.
 * @param customBottomContent Optional content displayed in tooltip's footer.
 * @param showCloseIcon Optional boolean whether the close icon button to be displayed.
 * @param onCloseClick This function is triggered when the close icon button is clicked.
 * If this is given, you should make sure to hide/show the tooltip.
 * Default is [SumUpRichTooltipState.dismiss].
 * @param onDismiss If given, this function is triggered when the popup requests to be dismissed,
 * e.g. when the user clicks outside the tooltip.
 * If this is given, you should make sure to show and hide the tooltip.
 * Default is [SumUpRichTooltipState.dismiss].
 * @param content The anchor content the tooltip is attached to.
 */
@Composable
public fun SumUpRichTooltip(
    state: SumUpRichTooltipState,
    body: String,
    modifier: Modifier = Modifier,
    title: String? = null,
    icon: Int? = null,
    showCloseIcon: Boolean = true,
    onCloseClick: (() -> Unit)? = null,
    onDismiss: (() -> Unit)? = null,
    position: SumUpRichTooltipPosition = SumUpRichTooltipPosition.Bottom,
    customBottomContent: (@Composable ColumnScope.() -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    val density = LocalDensity.current
    // The position provider works in whole pixels, so the dp spacing and margin are rounded to px
    // here.
    val tooltipAnchorSpacingPx = density.run { tooltipAnchorSpacing.roundToPx() }
    val tooltipScreenMarginPx = density.run { tooltipScreenMargin.roundToPx() }
    // The provider is rebuilt only when the position or the pixel values change, for example after
    // a density change, which alters the rounded spacing and margin.
    val positionProvider = remember(position, tooltipAnchorSpacingPx, tooltipScreenMarginPx) {
        RichTooltipPositionProvider(
            position,
            tooltipAnchorSpacingPx,
            tooltipScreenMarginPx
        )
    }

    // Visibility changes made through the state drive this transition, which is why dismiss
    // animates out instead of removing the popup at once.
    val transitionState = state.transition
    val transition: Transition<Boolean> = rememberTransition(
        transitionState = transitionState,
        label = "tooltip"
    )
    // Scale goes from 0.8 to 1 over 150 ms while alpha goes from 0 to 1 over 100 ms, so the fade
    // finishes before the scale settles. The same specs run in reverse when hiding.
    val scale by transition.animateFloat(
        label = "tooltip scale",
        transitionSpec = {
            tween(durationMillis = TOOLTIP_SCALE_DURATION_MS, easing = TOOLTIP_SCALE_EASING)
        }
    ) { visible -> if (visible) 1f else 0.8f }

    val alpha by transition.animateFloat(
        label = "tooltip alpha",
        transitionSpec = { tween(durationMillis = TOOLTIP_ALPHA_DURATION_MS) }
    ) { visible -> if (visible) 1f else 0f }

    val isInPreviewMode = LocalInspectionMode.current

    // When no onCloseClick is given, the close icon dismisses through the state. The lambda is
    // remembered on both keys so TooltipBody gets a stable callback.
    val onCloseRequest = remember(onCloseClick, state) { onCloseClick ?: { state.dismiss() } }
    val tooltipContent = @Composable {
        TooltipBody(
            body = body,
            title = title,
            icon = icon,
            showCloseIcon = showCloseIcon,
            onDismiss = onCloseRequest,
            customBottomContent = customBottomContent,
        )
    }

    if (isInPreviewMode) {
        // Popups are not rendered in inspection mode, so the tooltip is laid out inline.
        val tooltip = @Composable {
            // The inline preview reads visibility directly and skips the scale and alpha
            // animation.
            if (state.isVisible) {
                TooltipPopupContent(positionProvider, density, tooltipContent)
            }
        }

        // Top and Start put the tooltip before the anchor, so it lands above it in the Column or
        // on the start side in the Row. Bottom and End put it after.
        val tooltipFirst =
            position == SumUpRichTooltipPosition.Top || position == SumUpRichTooltipPosition.Start

        val first = if (tooltipFirst) tooltip else content
        val second = if (tooltipFirst) content else tooltip

        Box(modifier = modifier) {
            // Top and Bottom stack the tooltip and anchor vertically. Start and End place them
            // side by side, centred on the cross axis.
            if (position.isVertical()) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    first()
                    second()
                }
            } else {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    first()
                    second()
                }
            }
        }
    } else {
        Box(modifier = modifier) {
            Box {
                content()
                // The popup stays composed while either the current or the target state is
                // visible, so after dismiss it remains on screen until the exit animation reaches
                // false, and on show it is composed before the transition starts.
                if (transitionState.currentState || transitionState.targetState) {
                    // When no onDismiss is given, dismissing falls back to the state itself.
                    // Remembering the lambda keeps its identity stable across recompositions
                    // unless onDismiss or state changes.
                    val onDismissRequest = remember(onDismiss, state) { onDismiss ?: { state.dismiss() } }
                    // A focusable popup receives back presses and outside clicks, and both are
                    // routed to onDismissRequest.
                    Popup(
                        popupPositionProvider = positionProvider,
                        onDismissRequest = onDismissRequest,
                        properties = PopupProperties(focusable = true)
                    ) {
                        // Scale and alpha are read inside the graphicsLayer block, so animation
                        // frames update the layer without recomposing the tooltip content. Scaling
                        // pivots around the layer's centre.
                        Box(
                            modifier = Modifier.graphicsLayer {
                                scaleX = scale
                                scaleY = scale
                                this.alpha = alpha
                            }
                        ) {
                            TooltipPopupContent(positionProvider, density, tooltipContent)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Every preview starts visible because the inline preview layout shows nothing when the state is
 * hidden.
 */
@Preview
@Composable
private fun SumUpRichTooltipBottomBodyOnlyPreview() {
    OneDesignLanguageTheme {
        SumUpRichTooltip(
            state = rememberSumUpRichTooltipState(initiallyVisible = true),
            body = SUMUP_RICH_TOOLTIP_BODY,
            content = behaviorContent("Open guide")
        )
    }
}

@Preview
@Composable
private fun SumUpRichTooltipBottomTitleIconPreview() {
    OneDesignLanguageTheme {
        SumUpRichTooltip(
            state = rememberSumUpRichTooltipState(initiallyVisible = true),
            body = SUMUP_RICH_TOOLTIP_BODY,
            title = SUMUP_RICH_TOOLTIP_TITLE,
            icon = SUMUP_RICH_TOOLTIP_ICON,
            content = behaviorContent("Open guide")
        )
    }
}

@Preview
@Composable
private fun SumUpRichTooltipBottomCustomContentPreview() {
    OneDesignLanguageTheme {
        SumUpRichTooltip(
            state = rememberSumUpRichTooltipState(initiallyVisible = true),
            body = SUMUP_RICH_TOOLTIP_BODY,
            title = SUMUP_RICH_TOOLTIP_TITLE,
            icon = SUMUP_RICH_TOOLTIP_ICON,
            customBottomContent = {
                Row(
                    modifier = Modifier
                        .padding(top = 8.dp)
                        .align(alignment = Alignment.Start)
                        .border(1.dp, LinkColorLight, RectangleShape)
                        .padding(start = 8.dp, top = 4.dp, bottom = 4.dp, end = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Text(
                        text = "Remind me later",
                        color = LinkColorLight,
                        style = SUMUP_RICH_TOOLTIP_BODY_TEXT_STYLE,
                    )
                }
            },
            content = behaviorContent("Open guide")
        )
    }
}

@Preview
@Composable
private fun SumUpRichTooltipBottomNoCloseIconPreview() {
    OneDesignLanguageTheme {
        SumUpRichTooltip(
            state = rememberSumUpRichTooltipState(initiallyVisible = true),
            body = SUMUP_RICH_TOOLTIP_BODY,
            title = SUMUP_RICH_TOOLTIP_TITLE,
            icon = SUMUP_RICH_TOOLTIP_ICON,
            showCloseIcon = false,
            content = behaviorContent("Open guide")
        )
    }
}

@Preview
@Composable
private fun SumUpRichTooltipTopPreview() {
    OneDesignLanguageTheme {
        SumUpRichTooltip(
            state = rememberSumUpRichTooltipState(initiallyVisible = true),
            position = SumUpRichTooltipPosition.Top,
            body = SUMUP_RICH_TOOLTIP_BODY,
            title = SUMUP_RICH_TOOLTIP_TITLE,
            icon = SUMUP_RICH_TOOLTIP_ICON,
            content = behaviorContent("Open guide")
        )
    }
}

@Preview
@Composable
private fun SumUpRichTooltipEndPreview() {
    OneDesignLanguageTheme {
        SumUpRichTooltip(
            state = rememberSumUpRichTooltipState(initiallyVisible = true),
            position = SumUpRichTooltipPosition.End,
            body = SUMUP_RICH_TOOLTIP_BODY,
            title = SUMUP_RICH_TOOLTIP_TITLE,
            icon = SUMUP_RICH_TOOLTIP_ICON,
            content = behaviorContent("Open guide")
        )
    }
}

@Preview
@Composable
private fun SumUpRichTooltipStartPreview() {
    OneDesignLanguageTheme {
        SumUpRichTooltip(
            state = rememberSumUpRichTooltipState(initiallyVisible = true),
            position = SumUpRichTooltipPosition.Start,
            body = SUMUP_RICH_TOOLTIP_BODY,
            title = SUMUP_RICH_TOOLTIP_TITLE,
            icon = SUMUP_RICH_TOOLTIP_ICON,
            content = behaviorContent("Open guide")
        )
    }
}

private const val TOOLTIP_ALPHA_DURATION_MS = 100
private const val TOOLTIP_SCALE_DURATION_MS = 150

internal val TOOLTIP_SCALE_EASING = FastOutSlowInEasing

/**
 * This is true only for Top and Bottom, and it selects Column over Row in the inline preview
 * layout.
 */
public fun SumUpRichTooltipPosition.isVertical(): Boolean =
    this == SumUpRichTooltipPosition.Top || this == SumUpRichTooltipPosition.Bottom

/** Gap between the anchor and the tooltip, and the tooltip's least distance to the screen edges. */
private val tooltipAnchorSpacing = CircuitUi.Spaces.byte
private val tooltipScreenMargin = CircuitUi.Spaces.mega

// Preview texts and anchor.
private const val SUMUP_RICH_TOOLTIP_TITLE = "New feature"
private const val SUMUP_RICH_TOOLTIP_BODY = "Tap here to open the guide and learn how it works."
private val SUMUP_RICH_TOOLTIP_ICON = R.drawable.sumup_ic_info_24
private val SUMUP_RICH_TOOLTIP_BODY_TEXT_STYLE @Composable get() = CircuitUi.Typography.body2

private fun behaviorContent(label: String): @Composable () -> Unit = { Text(text = label) }
