/*
 * Renders a full-width root header bar titled "Page title" with one search action, its scroll
 * behavior built from a remembered header bar state.
 */
package com.fenvevo.designlib.circuitui.components.headerbar.compose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal val PinnedRootHeaderBarContent = @Composable {
    val state = rememberSumUpHeaderBarState()
    // Called in the composable body, so the collapse runs on every composition before the state
    // reaches pinnedScrollBehavior.
    state.collapse()
    val scrollBehavior = SumUpHeaderBarDefaults.pinnedScrollBehavior(state)

    SumUpRootHeaderBar(
        title = "Page title",
        scrollBehavior = scrollBehavior,
        modifier = Modifier.fillMaxWidth(),
        actions = PinnedRootHeaderBarSearchAction,
    )
}
