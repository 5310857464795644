/*
 * Supplies the root header bar's action list: one search-icon action that calls
 * RootHeaderBarSearchActionClick when tapped.
 */
package com.fenvevo.designlib.circuitui.components.headerbar.compose

import com.fenvevo.designlib.circuitui.components.headerbar.compose.actions.SumUpHeaderBarActionListScope

internal val RootHeaderBarSearchAction: SumUpHeaderBarActionListScope.() -> Unit = {
    action(
        onClick = RootHeaderBarSearchActionClick,
        icon = SumUpHeaderBarIcon.Action.Search(),
    )
}
