/*
 * Builds a root-level header bar as a two-row layout. The top row holds a leading spacer,
 * caller-supplied title content and an action list, and the bottom row shows the title. The
 * String-only overload fills the top row with a Headline M title and delegates to the general
 * overload. The general overload hands the colour, alpha and semantics-hiding flag that
 * SumUpHeaderBarTwoRowLayout supplies to both row lambdas. The same scrollBehavior and
 * headerBarColors go to both the layout and the action list.
 */
package com.fenvevo.designlib.circuitui.components.headerbar.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview

import com.fenvevo.designlib.circuitui.components.headerbar.compose.actions.SumUpHeaderBarActionList
import com.fenvevo.designlib.circuitui.components.headerbar.compose.actions.SumUpHeaderBarActionListScope
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize

/**
 * Convenience overload: the title is rendered twice, once in the top row at Headline M size and
 * once in the bottom row by the general overload.
 */
@Composable
internal fun SumUpRootHeaderBar(
    title: String,
    scrollBehavior: SumUpHeaderBarScrollBehavior,
    modifier: Modifier = Modifier,
    actions: SumUpHeaderBarActionListScope.() -> Unit = {},
    windowInsets: WindowInsets = SumUpHeaderBarDefaults.windowInsets,
    headerBarColors: SumUpHeaderBarColors = SumUpHeaderBarDefaults.headerBarColors(),
) {
    // Forwards the colour, alpha and hide-semantics values it receives unchanged to
    // SumUpHeaderBarTopRowTitle; it computes none of them itself.
    SumUpRootHeaderBar(
        title = title,
        topRowContent = { color, alpha, hideSemantics ->
            SumUpHeaderBarTopRowTitle(
                title = title,
                contentColor = color,
                alpha = alpha,
                textSize = SumUpTextSize.Headline.M,
                hideSemantics = hideSemantics,
            )
        },
        scrollBehavior = scrollBehavior,
        modifier = modifier,
        actions = actions,
        windowInsets = windowInsets,
        headerBarColors = headerBarColors,
    )
}

/**
 * General overload that draws topRowContent between a fixed-width leading spacer and the action
 * row, passing through the three values the layout provides.
 */
@Composable
internal fun SumUpRootHeaderBar(
    title: String,
    topRowContent: @Composable RowScope.(Color, Float, Boolean) -> Unit,
    scrollBehavior: SumUpHeaderBarScrollBehavior,
    modifier: Modifier = Modifier,
    actions: SumUpHeaderBarActionListScope.() -> Unit = {},
    windowInsets: WindowInsets = SumUpHeaderBarDefaults.windowInsets,
    headerBarColors: SumUpHeaderBarColors = SumUpHeaderBarDefaults.headerBarColors(),
) {
    // The leading spacer is Spaces.mega wide, the same as the action row's minimum width, so
    // topRowContent keeps equal side slots even when actions adds nothing.
    SumUpHeaderBarTwoRowLayout(
        topRowContent = { color, alpha, hideSemantics ->
            Spacer(Modifier.width(CircuitUi.Spaces.mega))
            topRowContent(color, alpha, hideSemantics)
            Row(
                modifier = Modifier
                    .widthIn(min = CircuitUi.Spaces.mega)
                    .padding(horizontal = CircuitUi.Spaces.byte),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Also receives scrollBehavior and headerBarColors, so the actions follow the same
                // scroll state and colours as the rest of the bar.
                SumUpHeaderBarActionList(
                    scrollBehavior = scrollBehavior,
                    headerBarColors = headerBarColors,
                    actions = actions,
                )
            }
        },
        bottomRowContent = { color, alpha, hideSemantics ->
            SumUpHeaderBarBottomRowTitle(
                title = title,
                contentColor = color,
                alpha = alpha,
                textAlign = SumUpHeaderBarDefaults.headerBarTitleTextAlignment,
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

@Preview
@Composable
private fun SumUpRootHeaderBarExpandedPreview() {
    OneDesignLanguageTheme {
    }
}

@Preview
@Composable
private fun SumUpRootHeaderBarCollapsedPreview() {
    OneDesignLanguageTheme {
    }
}
