/*
 * Holds one header bar action as composables that draw it as an icon button (given scroll behavior
 * and colors) or as a menu item (given a mutable menu-expanded flag and content colors), plus an
 * optional nested dropdown menu.
 */
package com.fenvevo.designlib.circuitui.components.headerbar.compose.actions

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.fenvevo.designlib.circuitui.components.headerbar.compose.SumUpHeaderBarColors
import com.fenvevo.designlib.circuitui.components.headerbar.compose.SumUpHeaderBarScrollBehavior
import com.fenvevo.designlib.circuitui.components.headerbar.compose.menu.SumUpHeaderBarMenuItemContentColors

/**
 * The internal constructor means only code in this module can create actions, and
 * nestedDropDownMenu stays null unless a nested menu is supplied.
 */
@Suppress("UndocumentedPublicClass")
public class SumUpHeaderBarAction internal constructor(
    public val iconButton: @Composable (scrollBehavior: SumUpHeaderBarScrollBehavior?, colors: SumUpHeaderBarColors) -> Unit,
    public val menuItem: @Composable (menuExpanded: MutableState<Boolean>, contentColor: SumUpHeaderBarMenuItemContentColors) -> Unit,
    public val nestedDropDownMenu: (@Composable () -> Unit)? = null,
)
