/*
 * Renders a full-width root header bar titled "Page title" with a search action, using a pinned
 * scroll behavior created without an explicit state, unlike the pinned variant.
 */
package com.fenvevo.designlib.circuitui.components.headerbar.compose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal val RootHeaderBarContent = @Composable {
    SumUpRootHeaderBar(
        title = "Page title",
        scrollBehavior = SumUpHeaderBarDefaults.pinnedScrollBehavior(),
        modifier = Modifier.fillMaxWidth(),
        actions = RootHeaderBarSearchAction,
    )
}
