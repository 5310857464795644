package com.fenvevo.designlib.circuitui.components.headerbar.compose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
private fun SumUpPageHeaderBarPreview() {
    // No scrollBehavior is given here, so this preview shows the bar's plain layout with three
    // actions.
    SumUpPageHeaderBar(
        title = "Page title",
        navigationIcon = SumUpHeaderBarIcon.Navigation.Back(),
        onNavigationClick = {},
        modifier = Modifier.fillMaxWidth(),
        actions = {
            action(onClick = {}, icon = SumUpHeaderBarIcon.Action.Inbox())
            action(onClick = {}, icon = SumUpHeaderBarIcon.Action.Share())
            action(onClick = {}, icon = SumUpHeaderBarIcon.Action.Settings())
        },
    )
}
