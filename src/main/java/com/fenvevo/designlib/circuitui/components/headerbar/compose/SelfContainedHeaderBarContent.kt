/*
 * Renders a full-width self-contained header bar titled "Page title" with a back icon, progress
 * 0.5f and no-op handlers, taking a pinned scroll behavior built without an explicit state object.
 */
package com.fenvevo.designlib.circuitui.components.headerbar.compose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal val SelfContainedHeaderBarContent = @Composable {
    SumUpSelfContainedHeaderBar(
        title = "Page title",
        progress = 0.5f,
        navigationIcon = SumUpHeaderBarIcon.Navigation.Back(),
        onNavigationIconClick = SelfContainedBackClick,
        onCancelButtonClick = SelfContainedSecondaryClick,
        scrollBehavior = SumUpHeaderBarDefaults.pinnedScrollBehavior(),
        modifier = Modifier.fillMaxWidth(),
    )
}
