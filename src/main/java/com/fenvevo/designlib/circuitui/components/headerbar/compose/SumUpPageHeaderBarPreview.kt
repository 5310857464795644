/*
 * Previews the page header bar with a default pinned scroll behavior, a back navigation icon,
 * three no-op actions and full width.
 */
package com.fenvevo.designlib.circuitui.components.headerbar.compose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

/**
 * Unlike SumUpPageHeaderBarPinnedPreview, no collapsed state is passed here, so the state is left
 * to the default of pinnedScrollBehavior().
 */
@Preview
@Composable
private fun SumUpPageHeaderBarPreview() {
    // A pinned scroll behavior keeps this preview at the bar's plain layout with three actions.
    SumUpPageHeaderBar(
        title = "Page title",
        navigationIcon = SumUpHeaderBarIcon.Navigation.Back(),
        onNavigationIconClick = {},
        scrollBehavior = SumUpHeaderBarDefaults.pinnedScrollBehavior(),
        modifier = Modifier.fillMaxWidth(),
        actions = {
            action(onClick = {}, icon = SumUpHeaderBarIcon.Action.Inbox())
            action(onClick = {}, icon = SumUpHeaderBarIcon.Action.Share())
            action(onClick = {}, icon = SumUpHeaderBarIcon.Action.Settings())
        },
    )
}
