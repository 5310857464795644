/*
 * Builds a header bar for step-by-step flows: a top row with a navigation icon or spacer, caller
 * content and a Cancel text button, above a bottom row with a centred title, all laid out by
 * SumUpHeaderBarTwoRowLayout. Every public overload ends in the one taking topRowContent, and the
 * progress overloads supply content that draws a linear progress indicator. The indicator is
 * positioned after layout: onPlaced records the Box bounds and parent width in state, a
 * LaunchedEffect turns them into a bias through calculateProgressIndicatorHorizontalBias, and the
 * bias state drives the indicator's alignment on the next recomposition. The two deprecated
 * overloads always pass the navigation icon as enabled and visible.
 */
package com.fenvevo.designlib.circuitui.components.headerbar.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.boundsInParent
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.components.headerbar.compose.button.SumUpHeaderBarIconButton
import com.fenvevo.designlib.circuitui.components.headerbar.compose.button.SumUpHeaderBarTextButton
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme

/**
 * Progress overload with explicit colours; it wraps the indicator into top-row content and hands
 * everything to the topRowContent overload. The content lambda ignores the colour, alpha and
 * hide-semantics values the layout passes in, so the indicator always uses the two colours given
 * here.
 */
@Composable
public fun SumUpSelfContainedHeaderBar(
    title: String,
    progress: Float,
    navigationIcon: SumUpHeaderBarIcon.Navigation,
    onNavigationIconClick: () -> Unit,
    onCancelButtonClick: () -> Unit,
    scrollBehavior: SumUpHeaderBarScrollBehavior,
    progressIndicatorColor: Color,
    progressIndicatorTrackColor: Color,
    modifier: Modifier = Modifier,
    navigationIconEnabled: Boolean = true,
    navigationIconVisible: Boolean = true,
    navigationIconTestTag: String? = null,
    windowInsets: WindowInsets = SumUpHeaderBarDefaults.windowInsets,
    headerBarColors: SumUpHeaderBarColors = SumUpHeaderBarDefaults.headerBarColors(),
) {
    // All three states start at zero values, so before any placement the bias is 0 and the
    // indicator sits centred in its Box.
    val topRowContent: @Composable RowScope.(Color, Float, Boolean) -> Unit =
        { _, _, _ ->
            // Tracks the bounds in parent of this progress indicator. This information will be used
            // to calculate the progress indicator positioning after layout.
            val boundsInParentState = remember { mutableStateOf(Rect.Zero) }

            // Tracks the header bar width. This information will be used to calculate the
            // progress indicator position after layout.
            val headerBarWidthInPxState = remember { mutableFloatStateOf(0f) }

            // The horizontal offset (or bias) within the header bar to position the track of this
            // progress indicator.
            val contentHorizontalBiasState = remember { mutableFloatStateOf(0f) }

            // Updates the progress indicator position once the bounds or the header bar width
            // reported after placement have changed.
            val widthInPx = with(LocalDensity.current) {
                // Converts the dp maximum width to pixels with the current density, the same value
                // given as maxWidth to sizeIn below, so the formula uses the indicator's real
                // width whenever the Box is wider than that maximum.
                SumUpHeaderBarDefaults.selfContainedFlowProgressIndicatorWidth.toPx()
            }
            val boundsInParent = boundsInParentState.value
            val headerBarWidthInPx = headerBarWidthInPxState.floatValue
            LaunchedEffect(
                boundsInParent,
                headerBarWidthInPx,
            ) {
                // Reading both states during composition makes this lambda recompose and restart
                // the effect when either changes. Inside, snapshotFlow reruns the calculation when
                // the states it reads change and emits only distinct results, which are written to
                // the bias state that the alignment reads below.
                snapshotFlow {
                    // The bias centres the indicator within the parent rather than within the
                    // weighted Box, whose own centre moves away from the bar's centre when the
                    // navigation slot and the Cancel button differ in width.
                    calculateProgressIndicatorHorizontalBias(
                        boundsInParent = boundsInParentState.value,
                        parentWidthInPx = headerBarWidthInPxState.floatValue,
                        indicatorWidthInPx = widthInPx,
                    )
                }
                    .collect { horizontalBias ->
                        contentHorizontalBiasState.floatValue = horizontalBias
                    }
            }

            Box(
                modifier = Modifier
                    .padding(vertical = CircuitUi.Spaces.kilo)
                    .weight(1f)
                    .wrapContentHeight()
                    .onPlaced {
                        // These are the Box bounds in the parent layout's coordinates; the padding
                        // ahead of onPlaced is vertical only, so left and width are the Box's own
                        // horizontal extent.
                        val boundsInParent = it.boundsInParent()

                        // Empty bounds (zero width or height) are not stored here, so a transient
                        // zero-size pass keeps the previous bounds; they can still be stored below
                        // when the parent width changes.
                        if (!boundsInParent.isEmpty) {
                            boundsInParentState.value = boundsInParent
                        }

                        // Without a parent there is no width to centre against, so the placement
                        // stops here after the bounds update above.
                        val parentWidth = it.parentLayoutCoordinates?.size?.width?.toFloat()
                            ?: return@onPlaced

                        if (parentWidth != headerBarWidthInPxState.floatValue) { // Only update if the parent layout has actually updated
                            // The bounds, whose right is an x coordinate in the parent so that
                            // their width is the Box width, replace those stored just above in
                            // the same placement pass.
                            boundsInParentState.value = boundsInParent
                            // Because the stored width starts at 0, the first placement with a
                            // non-zero parent width always records it, while later placements at
                            // the same width write nothing; writing an equal Rect or float causes
                            // no recomposition either, since these states compare values by
                            // equality.
                            headerBarWidthInPxState.floatValue = parentWidth
                        }
                    }
            ) {
                // sizeIn caps the size and fillMaxWidth then takes all the allowed width, so the
                // indicator is as wide as the smaller of the Box and the default width. The
                // vertical bias of 0 centres it vertically, and the empty drawStopIndicator draws
                // no mark at the end of the track.
                LinearProgressIndicator(
                    progress = {
                        progress
                    },
                    modifier = Modifier
                        .align(BiasAlignment(contentHorizontalBiasState.floatValue, 0f))
                        .sizeIn(
                            maxWidth = SumUpHeaderBarDefaults.selfContainedFlowProgressIndicatorWidth,
                            maxHeight = SumUpHeaderBarDefaults.selfContainedFlowProgressIndicatorHeight,
                        )
                        .fillMaxWidth(),
                    color = progressIndicatorColor,
                    trackColor = progressIndicatorTrackColor,
                    strokeCap = StrokeCap.Round,
                    gapSize = SumUpHeaderBarDefaults.selfContainedFlowProgressIndicatorGap,
                    drawStopIndicator = {},
                )
            }
        }

    // Hands the built content to the topRowContent overload, which places it between the
    // navigation slot and the Cancel button.
    SumUpSelfContainedHeaderBar(
        title = title,
        topRowContent = topRowContent,
        navigationIcon = navigationIcon,
        onNavigationIconClick = onNavigationIconClick,
        onCancelButtonClick = onCancelButtonClick,
        scrollBehavior = scrollBehavior,
        modifier = modifier,
        navigationIconEnabled = navigationIconEnabled,
        navigationIconVisible = navigationIconVisible,
        navigationIconTestTag = navigationIconTestTag,
        windowInsets = windowInsets,
        headerBarColors = headerBarColors,
    )
}

/**
 * Progress overload that uses the theme's accent foreground for the filled part and its highlight
 * background for the track, and forwards every other argument unchanged.
 */
@Composable
public fun SumUpSelfContainedHeaderBar(
    title: String,
    progress: Float,
    navigationIcon: SumUpHeaderBarIcon.Navigation,
    onNavigationIconClick: () -> Unit,
    onCancelButtonClick: () -> Unit,
    scrollBehavior: SumUpHeaderBarScrollBehavior,
    modifier: Modifier = Modifier,
    navigationIconEnabled: Boolean = true,
    navigationIconVisible: Boolean = true,
    navigationIconTestTag: String? = null,
    windowInsets: WindowInsets = SumUpHeaderBarDefaults.windowInsets,
    headerBarColors: SumUpHeaderBarColors = SumUpHeaderBarDefaults.headerBarColors(),
) {
    SumUpSelfContainedHeaderBar(
        title = title,
        progress = progress,
        navigationIcon = navigationIcon,
        navigationIconEnabled = navigationIconEnabled,
        navigationIconVisible = navigationIconVisible,
        navigationIconTestTag = navigationIconTestTag,
        onNavigationIconClick = onNavigationIconClick,
        onCancelButtonClick = onCancelButtonClick,
        scrollBehavior = scrollBehavior,
        modifier = modifier,
        windowInsets = windowInsets,
        headerBarColors = headerBarColors,
        progressIndicatorColor = CircuitUi.Colors.Foregrounds.accent,
        progressIndicatorTrackColor = CircuitUi.Colors.Backgrounds.highlight,
    )
}

/**
 * Deprecated progress overload without the navigation-icon options; it always shows an enabled
 * icon with no test tag, the same values as the defaults of the overload it calls.
 */
@Deprecated(
    message = "A temporarily added header bar composable function intended to ensure compatibility with the KMP project.",
    replaceWith = ReplaceWith(
        expression = "SumUpSelfContainedHeaderBar(\n    title = title,\n    progress = progress,\n    navigationIcon = navigationIcon,\n    navigationIconEnabled = true,\n    navigationIconVisible = true,\n    navigationIconTestTag = null,\n    onNavigationIconClick = onNavigationIconClick,\n    onCancelButtonClick = onCancelButtonClick,\n    scrollBehavior = scrollBehavior,\n    modifier = modifier,\n    windowInsets = windowInsets,\n    headerBarColors = headerBarColors\n)",
    ),
)
@Composable
public fun SumUpSelfContainedHeaderBar(
    title: String,
    progress: Float,
    navigationIcon: SumUpHeaderBarIcon.Navigation,
    onNavigationIconClick: () -> Unit,
    onCancelButtonClick: () -> Unit,
    scrollBehavior: SumUpHeaderBarScrollBehavior,
    modifier: Modifier = Modifier,
    windowInsets: WindowInsets = SumUpHeaderBarDefaults.windowInsets,
    headerBarColors: SumUpHeaderBarColors = SumUpHeaderBarDefaults.headerBarColors(),
) {
    SumUpSelfContainedHeaderBar(
        title = title,
        progress = progress,
        navigationIcon = navigationIcon,
        navigationIconEnabled = true,
        navigationIconVisible = true,
        navigationIconTestTag = null,
        onNavigationIconClick = onNavigationIconClick,
        onCancelButtonClick = onCancelButtonClick,
        scrollBehavior = scrollBehavior,
        modifier = modifier,
        windowInsets = windowInsets,
        headerBarColors = headerBarColors,
    )
}

/**
 * Core overload that every other overload here calls in the end. The top row places, in order, the
 * navigation slot, the caller's content and the Cancel button; the bottom row shows the title
 * centred. The content colour, alpha and hide-semantics flag supplied by
 * SumUpHeaderBarTwoRowLayout reach topRowContent and the title, but not the two buttons, which
 * take headerBarColors.buttonColors.
 */
@Composable
public fun SumUpSelfContainedHeaderBar(
    title: String,
    topRowContent: @Composable RowScope.(contentColor: Color, alpha: Float, hideSemantics: Boolean) -> Unit,
    navigationIcon: SumUpHeaderBarIcon.Navigation,
    onNavigationIconClick: () -> Unit,
    onCancelButtonClick: () -> Unit,
    scrollBehavior: SumUpHeaderBarScrollBehavior,
    modifier: Modifier = Modifier,
    navigationIconEnabled: Boolean = true,
    navigationIconVisible: Boolean = true,
    navigationIconTestTag: String? = null,
    windowInsets: WindowInsets = SumUpHeaderBarDefaults.windowInsets,
    headerBarColors: SumUpHeaderBarColors = SumUpHeaderBarDefaults.headerBarColors(),
) {
    SumUpHeaderBarTwoRowLayout(
        topRowContent = { contentColor, alpha, hideSemantics ->
            if (navigationIconVisible) {
                // The icon and its content description both come from the Navigation value, so
                // callers choose the glyph by choosing a subtype such as Back or Close.
                SumUpHeaderBarIconButton(
                    onClick = onNavigationIconClick,
                    imageVector = ImageVector.vectorResource(navigationIcon.iconResId),
                    contentDescription = navigationIcon.contentDescription(),
                    modifier = Modifier
                        .padding(horizontal = CircuitUi.Spaces.byte)
                        .semantics {
                            // A null tag becomes an empty string, so the testTag property is set
                            // even when no tag is given.
                            testTag = navigationIconTestTag.orEmpty()
                        },
                    enabled = navigationIconEnabled,
                    colors = headerBarColors.buttonColors,
                )
            } else {
                // A hidden icon leaves a fixed mega-wide gap, so the caller's content still starts
                // at a distance from the bar's leading edge.
                Spacer(
                    modifier = Modifier.width(CircuitUi.Spaces.mega),
                )
            }

            topRowContent(
                this,
                contentColor,
                alpha,
                hideSemantics,
            )

            SumUpHeaderBarTextButton(
                text = stringResource(
                    id = R.string.circuit_navigationHeader_cancelButton_title,
                ),
                onClick = onCancelButtonClick,
                modifier = Modifier
                    .padding(horizontal = CircuitUi.Spaces.mega),
                colors = headerBarColors.buttonColors,
            )
        },
        bottomRowContent = { contentColor, alpha, hideSemantics ->
            SumUpHeaderBarBottomRowTitle(
                title = title,
                contentColor = contentColor,
                alpha = alpha,
                textAlign = TextAlign.Center,
                hideSemantics = hideSemantics,
            )
        },
        bottomRowContentMaximumHeight = SumUpHeaderBarDefaults.bottomRowTitleMaximumHeight,
        scrollBehavior = scrollBehavior,
        modifier = modifier,
        windowInsets = windowInsets,
        headerBarColors = headerBarColors,
    )
}

/**
 * Deprecated overload taking topRowContent and a test tag; it always passes the navigation icon as
 * enabled and visible.
 */
@Deprecated(
    message = "A temporarily added header bar composable function intended to ensure compatibility with the KMP project.",
    replaceWith = ReplaceWith(
        expression = "SumUpSelfContainedHeaderBar(\n    title = title,\n    topRowContent = topRowContent,\n    navigationIcon = navigationIcon,\n    navigationIconEnabled = true,\n    navigationIconVisible = true,\n    navigationIconTestTag = navigationIconTestTag,\n    onNavigationIconClick = onNavigationIconClick,\n    onCancelButtonClick = onCancelButtonClick,\n    scrollBehavior = scrollBehavior,\n    modifier = modifier,\n    windowInsets = windowInsets,\n    headerBarColors = headerBarColors\n)",
    ),
)
@Composable
public fun SumUpSelfContainedHeaderBar(
    title: String,
    topRowContent: @Composable RowScope.(contentColor: Color, alpha: Float, hideSemantics: Boolean) -> Unit,
    navigationIcon: SumUpHeaderBarIcon.Navigation,
    onNavigationIconClick: () -> Unit,
    onCancelButtonClick: () -> Unit,
    scrollBehavior: SumUpHeaderBarScrollBehavior,
    modifier: Modifier = Modifier,
    navigationIconTestTag: String? = null,
    windowInsets: WindowInsets = SumUpHeaderBarDefaults.windowInsets,
    headerBarColors: SumUpHeaderBarColors = SumUpHeaderBarDefaults.headerBarColors(),
) {
    SumUpSelfContainedHeaderBar(
        title = title,
        topRowContent = topRowContent,
        navigationIcon = navigationIcon,
        navigationIconEnabled = true,
        navigationIconVisible = true,
        navigationIconTestTag = navigationIconTestTag,
        onNavigationIconClick = onNavigationIconClick,
        onCancelButtonClick = onCancelButtonClick,
        scrollBehavior = scrollBehavior,
        modifier = modifier,
        windowInsets = windowInsets,
        headerBarColors = headerBarColors,
    )
}

/**
 * Calculates the horizontal bias (or offset) to apply to a self-contained progress indicator
 * within its container. The returned value is a float value between `-1` and `1`, where `-1`
 * places the child at the beginning, `0` places it centrally, and `1` places it at the end
 * relative to the parent's width. The width of the progress indicator, [indicatorWidthInPx],
 * must be less than the parent's width [parentWidthInPx].
 *
 * @param boundsInParent the bounds occupied by the progress indicator in the parent
 * @param parentWidthInPx the parent's width
 * @param indicatorWidthInPx the width to be occupied by the progress indicator in the parent
 * @return the horizontal bias value to apply to the progress indicator
 */
internal fun calculateProgressIndicatorHorizontalBias(
    boundsInParent: Rect,
    parentWidthInPx: Float,
    indicatorWidthInPx: Float,
): Float {
    // A bias b puts the indicator's left edge at left + (width - I) × (1 + b) / 2 in the parent;
    // setting that equal to the centred position (P - I) / 2 and solving for b gives this
    // expression. Example: P = 400, Box from 56 to 256 (width 200), I = 100 gives (400 - 112 -
    // 100) / 100 - 1 = 0.88, which puts the left edge at 56 + 50 × 1.88 = 150, exactly (400 - 100)
    // / 2. The clamp keeps the indicator inside the Box when exact centring would push it past
    // either edge.
    return ((parentWidthInPx - boundsInParent.left * 2 - indicatorWidthInPx) /
        (boundsInParent.width - indicatorWidthInPx) - 1f)
        .coerceIn(-1f, 1f) // Calculating horizontal bias in range [-1, 1]
}

/**
 * Both previews use the progress overload without colours, so they show its theme-derived
 * defaults; this one sets 60% progress, a Back icon and the exit-until-collapsed scroll behavior.
 */
@Preview
@Composable
private fun SumUpSelfContainedHeaderBarExpandedPreview() {
    OneDesignLanguageTheme {
        SumUpSelfContainedHeaderBar(
            title = "Some long header title",
            progress = 0.6f,
            navigationIcon = SumUpHeaderBarIcon.Navigation.Back(),
            onNavigationIconClick = {},
            onCancelButtonClick = {},
            scrollBehavior = SumUpHeaderBarDefaults.exitUntilCollapsedScrollBehavior(),
        )
    }
}

/**
 * Preview with zero progress, a Close icon and the pinned scroll behavior, so the indicator shows
 * only its track.
 */
@Preview
@Composable
private fun SumUpSelfContainedHeaderBarCollapsedPreview() {
    OneDesignLanguageTheme {
        SumUpSelfContainedHeaderBar(
            title = "Some long header title",
            progress = 0f,
            navigationIcon = SumUpHeaderBarIcon.Navigation.Close(),
            onNavigationIconClick = {},
            onCancelButtonClick = {},
            scrollBehavior = SumUpHeaderBarDefaults.pinnedScrollBehavior(),
        )
    }
}
