package com.fenvevo.designlib.circuitui.components.headerbar.compose.actions

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.components.headerbar.compose.SumUpHeaderBarColors
import com.fenvevo.designlib.circuitui.components.headerbar.compose.SumUpHeaderBarDefaults
import com.fenvevo.designlib.circuitui.components.headerbar.compose.SumUpHeaderBarScrollBehavior
import com.fenvevo.designlib.circuitui.components.headerbar.compose.button.SumUpHeaderBarIconButton
import com.fenvevo.designlib.circuitui.components.headerbar.compose.menu.SumUpHeaderBarMenuDefaults
import com.fenvevo.designlib.circuitui.components.headerbar.compose.menu.SumUpHeaderBarMenuItemContentColors
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme
import com.fenvevo.designlib.circuitui.utils.window.currentWindowSize
import com.fenvevo.designlib.circuitui.utils.window.WindowWidthSize

/**
 * Header bar action composable. This determines how many actions can be fit inside a [RowScope].
 * It uses [SumUpHeaderBarIconButton] for icon button actions and [DropdownMenu] for drop down menu actions.
 * @param scrollBehavior scroll behavior passed on to the icon button actions.
 * @param headerBarColors color scheme to be applied to icon buttons contained by the action list [RowScope].
 * @param menuContainerColor color used by the drop down menu container if it is required to used.
 * @param menuItemContentColors color scheme to be used by any action list item, if the
 * action list requires a drop down menu.
 * @param actions [SumUpHeaderBarActionListScope] dsl-style definition of clickable actions on the header bar.
 */
@Composable
fun RowScope.SumUpHeaderBarActionList(
    scrollBehavior: SumUpHeaderBarScrollBehavior? = null,
    headerBarColors: SumUpHeaderBarColors = SumUpHeaderBarDefaults.headerBarColors(),
    menuContainerColor: Color = SumUpHeaderBarMenuDefaults.containerColor,
    menuItemContentColors: SumUpHeaderBarMenuItemContentColors = SumUpHeaderBarMenuDefaults.menuItemContentColors(),
    actions: SumUpHeaderBarActionListScope.() -> Unit,
) {
    // Keyed on the actions lambda, so a new lambda instance rebuilds the scope. Building it inside
    // derivedStateOf means state read by the DSL block triggers a rebuild when it changes.
    val scope: State<SumUpHeaderBarActionListScopeImpl> = remember(actions) {
        derivedStateOf { SumUpHeaderBarActionListScopeImpl().apply(actions) }
    }

    // The max counts all visible icon slots, including the 'more' button when it is needed.
    val actionIconButtonMaxQuantity = if (currentWindowSize().windowWidthSize == WindowWidthSize.COMPACT) {
        2
    } else {
        3
    }

    val actionList = scope.value.getActions()
    val iconButtonActions: List<SumUpHeaderBarAction>
    val dropDownMenuActions: List<SumUpHeaderBarAction>

    // Since there is no space for the 'more' button, we need to reduce the number of action icons
    // displayed, so we create space for that button.
    if (actionList.size > actionIconButtonMaxQuantity) {
        // Split is by position only: the first (max - 1) actions become icons and the rest go to
        // the 'more' menu, keeping declaration order. E.g. compact width (max 2) with 5 actions
        // gives 1 icon and 4 menu entries.
        iconButtonActions = actionList.take(actionIconButtonMaxQuantity - 1)
        dropDownMenuActions = actionList.drop(actionIconButtonMaxQuantity - 1)
    } else {
        // When the count equals the max exactly, every action fits as an icon and no 'more' button
        // is shown.
        iconButtonActions = actionList
        dropDownMenuActions = emptyList()
    }

    iconButtonActions.forEach { action ->
        Box(contentAlignment = Alignment.TopStart) {
            action.iconButton(
                scrollBehavior,
                headerBarColors,
            )
            // Placed in the same Box as its icon button, so a nested menu anchors to that button.
            action.nestedDropDownMenu?.invoke()
        }
    }

    // Put any overflow actions in the 'more' menu.
    if (dropDownMenuActions.isNotEmpty()) {
        // The same state object is passed to every menu item, so each item can read or change
        // whether the menu is open.
        val expanded = remember { mutableStateOf(false) }
        Box(contentAlignment = Alignment.TopStart) {
            SumUpHeaderBarIconButton(
                onClick = { expanded.value = true },
                imageVector = ImageVector.vectorResource(id = R.drawable.sumup_ic_navigation_more_24),
                contentDescription = stringResource(id = R.string.circuit_navigationHeader_moreButton_title),
                colors = headerBarColors.buttonColors,
            )
            DropdownMenu(
                expanded = expanded.value,
                onDismissRequest = { expanded.value = false },
                containerColor = menuContainerColor,
                shadowElevation = SumUpHeaderBarMenuDefaults.shadowElevation,
                offset = SumUpHeaderBarDefaults.actionIconButtonMenuDpOffset,
            ) {
                dropDownMenuActions.forEach { action ->
                    action.menuItem(
                        expanded,
                        menuItemContentColors,
                    )
                }
            }
            // Nested menus of overflow actions live outside the DropdownMenu but inside this Box,
            // so they anchor to the 'more' button.
            dropDownMenuActions.forEach { action -> action.nestedDropDownMenu?.invoke() }
        }
    }
}
