package com.fenvevo.designlib.circuitui.components.headerbar.compose.actions

import androidx.compose.material.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.window.PopupProperties

import com.fenvevo.designlib.circuitui.components.headerbar.compose.SumUpHeaderBarIcon

/**
 * Collects the header bar actions declared in the scope. Each action provides its icon-button form
 * and its overflow-menu form.
 */
internal class SumUpHeaderBarActionListScopeImpl : SumUpHeaderBarActionListScope {

    /**
     * The list is created on the first action() call. Actions keep the order in which they were
     * declared.
     */
    private var _actions: MutableList<SumUpHeaderBarAction>? = null
    /**
     * Returns an empty list when no action was declared. Otherwise it returns the live list, so
     * later action() calls show up in it.
     */
    fun getActions(): List<SumUpHeaderBarAction> = _actions ?: emptyList()

    /**
     * Same as the progress overload, but without a loading state.
     */
    override fun action(
        onClick: () -> Unit,
        icon: SumUpHeaderBarIcon.Action,
        enabled: Boolean,
        showStatusDot: Boolean,
        testTag: String?,
    ) {
        val actions = _actions ?: mutableListOf<SumUpHeaderBarAction>().also {
            _actions = it
        }
        actions.add(
            SumUpHeaderBarAction(
                iconButton = { scrollBehavior, headerBarColors ->
                    SumUpHeaderBarActionIconButton(
                        icon = icon,
                        enabled = enabled,
                        showStatusDot = showStatusDot,
                        showLoading = false,
                        scrollBehavior = scrollBehavior,
                        colors = headerBarColors,
                        testTag = testTag,
                        onClick = onClick,
                    )
                },
                dropDownMenuItem = { dropDownMenuState, menuItemColors ->
                    SumUpHeaderBarActionDropDownMenuItem(
                        icon = icon,
                        enabled = enabled,
                        testTag = testTag,
                        menuItemContentColors = menuItemColors,
                        showStatusDot = showStatusDot,
                        // Close the overflow menu before running the action
                        onClick = remember(dropDownMenuState, onClick) {
                            {
                                dropDownMenuState.value = false
                                onClick()
                            }
                        },
                    )
                },
            ),
        )
    }

    /**
     * Unlike the first overload, the overflow item ignores the overflow menu state and passes
     * onClick unchanged, so this lambda does not close the overflow menu before the click runs.
     */
    override fun action(
        onClick: () -> Unit,
        showProgressIndicator: Boolean,
        icon: SumUpHeaderBarIcon.Action,
        enabled: Boolean,
        showStatusDot: Boolean,
        testTag: String?,
    ) {
        val actions = _actions ?: mutableListOf<SumUpHeaderBarAction>().also {
            _actions = it
        }
        actions.add(
            SumUpHeaderBarAction(
                iconButton = { scrollBehavior, headerBarColors ->
                    SumUpHeaderBarActionIconButton(
                        icon = icon,
                        enabled = enabled,
                        showStatusDot = showStatusDot,
                        showLoading = showProgressIndicator,
                        scrollBehavior = scrollBehavior,
                        colors = headerBarColors,
                        testTag = testTag,
                        onClick = onClick,
                    )
                },
                dropDownMenuItem = { _, menuItemContentColors ->
                    SumUpHeaderBarActionDropDownMenuItem(
                        icon = icon,
                        enabled = enabled,
                        testTag = testTag,
                        menuItemContentColors = menuItemContentColors,
                        showStatusDot = showStatusDot,
                        showLoading = showProgressIndicator,
                        onClick = onClick,
                    )
                },
            ),
        )
    }

    /**
     * Both the icon button and the overflow menu item only open this action's menu instead of
     * running a click handler. The progress indicator is never shown here.
     */
    override fun action(
        menuContent: @Composable (MutableState<Boolean>) -> Unit,
        menuProperties: PopupProperties,
        icon: SumUpHeaderBarIcon.Action,
        enabled: Boolean,
        showStatusDot: Boolean,
        testTag: String?,
    ) {
        // This one state backs the icon button, the overflow menu item and this action's own
        // DropdownMenu, so all three open and close the same menu. It is created once for each
        // call to action().
        val actionDropDownMenuState = mutableStateOf(false)

        val actions = _actions ?: mutableListOf<SumUpHeaderBarAction>().also {
            _actions = it
        }
        actions.add(
            SumUpHeaderBarAction(
                iconButton = { scrollBehavior, headerBarColors ->
                    SumUpHeaderBarActionIconButton(
                        icon = icon,
                        enabled = enabled,
                        showStatusDot = showStatusDot,
                        showLoading = false,
                        scrollBehavior = scrollBehavior,
                        colors = headerBarColors,
                        testTag = testTag,
                        // Open this action's own drop down menu
                        onClick = remember(actionDropDownMenuState) {
                            { actionDropDownMenuState.value = true }
                        },
                    )
                },
                dropDownMenuItem = { _, menuItemColors ->
                    SumUpHeaderBarActionDropDownMenuItem(
                        icon = icon,
                        enabled = enabled,
                        testTag = testTag,
                        menuItemContentColors = menuItemColors,
                        showStatusDot = showStatusDot,
                        keepDropDownMenuOnClick = true,
                        onClick = remember(actionDropDownMenuState) {
                            { actionDropDownMenuState.value = true }
                        },
                    )
                },
                dropDownMenu = {
                    DropdownMenu(
                        expanded = actionDropDownMenuState.value,
                        onDismissRequest = { actionDropDownMenuState.value = false },
                        properties = menuProperties,
                    ) {
                        // The menu content gets the expanded state, so a menu entry can close the
                        // menu by setting it to false.
                        menuContent(actionDropDownMenuState)
                    }
                },
            ),
        )
    }
}
