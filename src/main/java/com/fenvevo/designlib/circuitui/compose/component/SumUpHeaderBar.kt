/*
 * Wraps the view-based SumUpHeaderBar in a composable through AndroidView, so a Compose screen can
 * host it. The factory builds the view once, and the update block then copies every parameter onto
 * it, both after creation and on later recompositions. Click callbacks are attached as view
 * listeners inside that same block. A preview renders the bar with only a title.
 */
package com.fenvevo.designlib.circuitui.compose.component

import androidx.annotation.DrawableRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.viewinterop.AndroidView
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.components.SumUpHeaderBar
import com.fenvevo.designlib.circuitui.extensions.getAttrColor
import com.fenvevo.designlib.circuitui.models.SumUpHeaderBarStyle
import com.fenvevo.designlib.circuitui.models.SumUpHeaderBarTitleSuperscriptTitleStyle

@Composable
@Deprecated(
    message = "Please replace the current composable with one of the new header bar components corresponding to your use case: `SumUpPageHeaderBar`, `SumUpRootHeaderBar`, `SumUpDialogHeaderBar`, or `SumUpSelfContainedHeaderBar`.",
    replaceWith = ReplaceWith(
        expression = "SumUpPageHeaderBar()",
        imports = ["com.fenvevo.designlib.circuitui.components.headerbar.compose.SumUpPageHeaderBar"],
    )
)
fun SumUpHeaderBar(
    modifier: Modifier = Modifier,
    style: SumUpHeaderBarStyle = SumUpHeaderBarStyle.Navigational,
    superscriptTitle: CharSequence? = null,
    title: CharSequence? = null,
    @DrawableRes actionIcon: Int = 0,
    @DrawableRes overflowMenuIcon: Int = 0,
    liftOnScroll: Boolean = false,
    navigationOnClickListener: () -> Unit = {},
    actionItemClickListener: () -> Unit = {},
    overflowMenuItemClickListener: () -> Unit = {},
    actionItemEnabled: Boolean = true,
    titleSuperscriptTitleStyle: SumUpHeaderBarTitleSuperscriptTitleStyle = SumUpHeaderBarTitleSuperscriptTitleStyle.Normal,
    overflowMenuIconContentDescription: String? = null,
    actionItemContentDescription: String? = null,
) {
    // Because update can run many times on the same view, each step in it sets a value outright
    // rather than adding to earlier state.
    AndroidView(
        factory = { context ->
            SumUpHeaderBar(context)
        },
        modifier = modifier,
        update = { headerBar ->
            headerBar.setStyle(style)
            headerBar.setSuperscriptTitle(superscriptTitle)
            headerBar.setTitle(title)
            headerBar.setActionIconContentDescription(actionItemContentDescription)
            headerBar.setActionIcon(actionIcon)
            headerBar.setOverflowMenuIconContentDescription(overflowMenuIconContentDescription)
            headerBar.setOverflowMenuIcon(overflowMenuIcon)

            // A lifted bar gets elevation and, if it has none, an opaque background
            if (liftOnScroll) {
                // getDimension returns the resource converted to pixels as a float, which is the
                // unit the view's elevation expects.
                headerBar.elevation =
                    headerBar.context.resources.getDimension(R.dimen.sumup_header_bar_elevation)
                // A background already on the view is kept. Once this color is set, it also stays
                // when liftOnScroll later becomes false, since the else branch resets only
                // elevation.
                if (headerBar.background == null) {
                    headerBar.setBackgroundColor(headerBar.context.getAttrColor(R.attr.circuitUi_tokens_background_Normal))
                }
            } else {
                // Resetting to zero removes the shadow that an earlier update with liftOnScroll
                // true left behind.
                headerBar.elevation = 0f
            }

            headerBar.binding.navigationIcon.setOnClickListener { navigationOnClickListener() }
            headerBar.binding.chevronNavigationIcon.setOnClickListener { navigationOnClickListener() }
            headerBar.binding.homeNavigationIcon.setOnClickListener { navigationOnClickListener() }

            headerBar.binding.actionItem.setOnClickListener { actionItemClickListener() }

            headerBar.binding.overflowMenuItem.setOnClickListener { overflowMenuItemClickListener() }

            headerBar.setActionEnabled(actionItemEnabled)
            headerBar.setTitleAndSuperscriptStyles(titleSuperscriptTitleStyle)
        },
    )
}

@Preview
@Composable
fun SumUpHeaderBarPreview() {
    // All other parameters keep their defaults: Navigational style, icon ids of zero, no lift and
    // empty click handlers.
    SumUpHeaderBar(title = "Title")
}
