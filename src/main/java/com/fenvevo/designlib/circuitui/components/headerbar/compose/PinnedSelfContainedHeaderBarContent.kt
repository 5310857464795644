/*
 * Renders a full-width self-contained header bar titled "Page title" with a back navigation icon,
 * progress at 0.5f, and no-op navigation and cancel handlers.
 */
package com.fenvevo.designlib.circuitui.components.headerbar.compose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal val PinnedSelfContainedHeaderBarContent = @Composable {
    val state = rememberSumUpHeaderBarState()
    // Called during composition, so it runs again on every recomposition before the scroll
    // behavior is built from the state.
    state.collapse()
    val scrollBehavior = SumUpHeaderBarDefaults.pinnedScrollBehavior(state)

    SumUpSelfContainedHeaderBar(
        title = "Page title",
        progress = 0.5f,
        navigationIcon = SumUpHeaderBarIcon.Navigation.Back(),
        onNavigationIconClick = PinnedSelfContainedBackClick,
        onCancelButtonClick = PinnedSelfContainedSecondaryClick,
        scrollBehavior = scrollBehavior,
        modifier = Modifier.fillMaxWidth(),
    )
}
