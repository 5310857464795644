/*
 * Supplies the pinned root header bar's action list: a single search-icon action whose click runs
 * PinnedRootHeaderBarSearchActionClick.
 */
package com.fenvevo.designlib.circuitui.components.headerbar.compose

import com.fenvevo.designlib.circuitui.components.headerbar.compose.actions.SumUpHeaderBarActionListScope

internal val PinnedRootHeaderBarSearchAction: SumUpHeaderBarActionListScope.() -> Unit = {
    action(
        onClick = PinnedRootHeaderBarSearchActionClick,
        icon = SumUpHeaderBarIcon.Action.Search(),
    )
}
