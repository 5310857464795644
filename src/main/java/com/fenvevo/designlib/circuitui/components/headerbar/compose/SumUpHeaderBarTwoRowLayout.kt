/*
 * Lays out a header bar with two rows, where the bottom row shrinks as a scroll behavior's state
 * collapses the bar. The state's collapsed fraction sets the container color, the alpha passed to
 * each row, and which row is flagged hidden from accessibility. A side effect keeps the state's
 * offset limit equal to the bottom row's maximum height. A drag modifier writes into the same
 * height offset that sizes the bottom row.
 */
package com.fenvevo.designlib.circuitui.components.headerbar.compose

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import kotlin.math.roundToInt

@Composable
fun SumUpHeaderBarTwoRowLayout(
    topRowContent: @Composable RowScope.(Color, fraction: Float, hideFromAccessibility: Boolean) -> Unit,
    bottomRowContent: @Composable RowScope.(Color, fraction: Float, hideFromAccessibility: Boolean) -> Unit,
    bottomRowContentMaximumHeight: Float,
    scrollBehavior: SumUpHeaderBarScrollBehavior?,
    modifier: Modifier = Modifier,
    windowInsets: WindowInsets = SumUpHeaderBarDefaults.windowInsets,
    headerBarColors: SumUpHeaderBarColors = SumUpHeaderBarDefaults.headerBarColors(),
) {
    // With no scroll behavior the fraction is 0, so the bar stays expanded: the bottom alpha is 1
    // and the top row is flagged hidden.
    val collapsedFraction = scrollBehavior?.state?.collapsedFraction ?: 0f
    val appBarContainerColor = headerBarColors.containerColor(collapsedFraction)
    val topRowTitleAlpha = SumUpHeaderBarDefaults.topRowTitleAlphaEasing.transform(collapsedFraction)
    // The bottom title fades linearly, so a fraction of 0.25 gives an alpha of 0.75.
    val bottomRowTitleAlpha = 1f - collapsedFraction
    // Exactly one row is flagged hidden at any time. At a fraction of 0.5 the flag moves from the
    // top row to the bottom row.
    val isTopRowHidden = collapsedFraction < 0.5f
    val isBottomRowHidden = !isTopRowHidden

    // The bar can collapse by at most the height of the bottom row.
    SideEffect {
        // The limit is written only when it differs, so an unchanged height adds no state write on
        // recomposition.
        if (scrollBehavior?.state?.heightOffsetLimit != -bottomRowContentMaximumHeight) {
            scrollBehavior?.state?.heightOffsetLimit = -bottomRowContentMaximumHeight
        }
    }

    // Dragging is attached only for a present, unpinned behavior. Each delta is added to the
    // offset as it comes, so an upward drag gives a negative delta that collapses the bar. On
    // release, the velocity and both animation specs go to settleAppBar.
    val appBarDragModifier =
        if (scrollBehavior != null && !scrollBehavior.isPinned) {
            Modifier.draggable(
                orientation = Orientation.Vertical,
                state = rememberDraggableState { delta ->
                    scrollBehavior.state.heightOffset += delta
                },
                onDragStopped = { velocity ->
                    settleAppBar(
                        scrollBehavior.state,
                        velocity,
                        scrollBehavior.flingAnimationSpec,
                        scrollBehavior.snapAnimationSpec,
                    )
                },
            )
        } else {
            Modifier
        }

    Surface(
        modifier = modifier.then(appBarDragModifier),
        color = appBarContainerColor,
    ) {
        Column(
            modifier = Modifier,
        ) {
            // The top row takes the full window insets and keeps its minimum height while the bar
            // collapses.
            Row(
                modifier = Modifier
                    .windowInsetsPadding(windowInsets)
                    .clipToBounds()
                    .heightIn(min = SumUpHeaderBarDefaults.topRowMinHeight),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                topRowContent(headerBarColors.contentColor, topRowTitleAlpha, isTopRowHidden)
            }

            // heightOffset runs from 0 down to -bottomRowContentMaximumHeight, so it shrinks the bottom row.
            // With a 120px max and a -30 offset, the row is 90px tall.
            val appBarHeight = (scrollBehavior?.state?.heightOffset ?: 0f).roundToInt()
            // The maximum height and the offset are in pixels, so density converts their sum to
            // dp.
            val density = LocalDensity.current
            val bottomRowHeightDp = with(density) {
                (bottomRowContentMaximumHeight + appBarHeight).toDp()
            }

            // This row takes only horizontal insets because the top row already applied the top
            // inset. The unbounded wrap lets content keep its natural height, pinned to the
            // bottom, and clipping cuts off its top as the row shrinks.
            Row(
                modifier = Modifier
                    .windowInsetsPadding(windowInsets.only(WindowInsetsSides.Horizontal))
                    .clipToBounds()
                    .height(bottomRowHeightDp)
                    .wrapContentHeight(Alignment.Bottom, unbounded = true),
                verticalAlignment = Alignment.Top,
            ) {
                bottomRowContent(headerBarColors.contentColor, bottomRowTitleAlpha, isBottomRowHidden)
            }
        }
    }
}
