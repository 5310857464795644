/*
 * Previews the page header bar with a pinned scroll behavior built from a state that was collapsed
 * first, plus three action icons.
 */
package com.fenvevo.designlib.circuitui.components.headerbar.compose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

@Preview
@Composable
private fun SumUpPageHeaderBarPinnedPreview() {
    // collapse() runs on the remembered state before the state reaches the behavior, so the
    // preview starts from the collapsed state.
    val state = rememberSumUpHeaderBarState().apply { collapse() }
    val pinnedScrollBehavior = SumUpHeaderBarDefaults.pinnedScrollBehavior(state)
    SumUpPageHeaderBar(
        title = "Page title",
        navigationIcon = SumUpHeaderBarIcon.Navigation.Back(),
        onNavigationIconClick = {},
        modifier = Modifier.fillMaxWidth(),
        scrollBehavior = pinnedScrollBehavior,
        actions = {
            action(onClick = {}, icon = SumUpHeaderBarIcon.Action.Inbox())
            action(onClick = {}, icon = SumUpHeaderBarIcon.Action.Share())
            action(onClick = {}, icon = SumUpHeaderBarIcon.Action.Settings())
        },
    )
}
