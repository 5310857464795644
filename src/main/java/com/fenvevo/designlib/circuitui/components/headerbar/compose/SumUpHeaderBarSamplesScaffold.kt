/*
 * Shows a Material 3 Scaffold whose top slot holds a self-contained header bar, and one scroll
 * behavior feeds both the Scaffold's nested-scroll modifier and the bar.
 */
package com.fenvevo.designlib.circuitui.components.headerbar.compose

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll

@Composable
private fun SumUpHeaderBarSamplesScaffold() {
    val selfContainedScrollBehavior = SumUpHeaderBarDefaults.exitUntilCollapsedScrollBehavior(rememberSumUpHeaderBarState())
    // A constant target of 0.5f means the animated state starts and stays at 0.5f, so no animation
    // runs.
    val selfContainedFlowProgress by animateFloatAsState(0.5f, label = "selfContainedFlowProgressAnimation")

    // The content slot is empty, so the Scaffold renders only the bar.
    Scaffold(
        modifier = Modifier.nestedScroll(selfContainedScrollBehavior.nestedScrollConnection),
        topBar = {
            SumUpSelfContainedHeaderBar(
                title = "Select recipient",
                progress = selfContainedFlowProgress,
                navigationIcon = SumUpHeaderBarIcon.Navigation.Back(),
                onNavigationClick = {},
                onActionClick = {},
                scrollBehavior = selfContainedScrollBehavior,
            )
        },
        content = {},
    )
}
