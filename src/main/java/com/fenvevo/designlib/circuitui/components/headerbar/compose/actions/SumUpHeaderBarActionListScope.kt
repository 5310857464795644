package com.fenvevo.designlib.circuitui.components.headerbar.compose.actions

import androidx.compose.foundation.layout.LayoutScopeMarker
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.window.PopupProperties
import com.fenvevo.designlib.circuitui.components.headerbar.compose.SumUpHeaderBarIcon

/**
 * Used as a scope for building actions in [SumUpHeaderBar].
 */
@LayoutScopeMarker
public sealed interface SumUpHeaderBarActionListScope {

    /**
     * Function used to define action item with the callback.
     * @param onClick Callback invoked when header button is clicked.
     * @param icon Action (monochromatic) icon placed in the middle of header button.
     * @param enabled Controls whether the header button is enabled. When disabled, colors can be customized with [SumUpHeaderBarButtonColors]
     * @param showStatusDot Controls whether a status dot is shown on the header button.
     * @param testTag Used for UI testing
     */
    public fun action(
        onClick: () -> Unit,
        icon: SumUpHeaderBarIcon.Action,
        enabled: Boolean = true,
        showStatusDot: Boolean = false,
        testTag: String? = null,
    )

    /**
     * Function used to define action item with the on-click based indicator handling.
     * @param onClick Callback invoked when header button is clicked.
     * @param showProgressIndicator Indicates whether the [SumUpHeaderBarProgressIndicator] should be displayed and replace icon inside the button.
     * If set to true, the header button is disabled.
     * @param icon Action (monochromatic) icon placed in the middle of header button.
     * @param enabled Controls whether the header button is enabled. When disabled, colors can be customized with [SumUpHeaderBarButtonColors]
     * @param showStatusDot Controls whether a status dot is shown on the header button.
     * @param testTag Used for UI testing
     */
    public fun action(
        onClick: () -> Unit,
        showProgressIndicator: Boolean,
        icon: SumUpHeaderBarIcon.Action,
        enabled: Boolean = true,
        showStatusDot: Boolean = false,
        testTag: String? = null,
    )

    /**
     * Function used to define action item with the nested menu.
     * @param menuContent Defines the content of the state-based menu.
     * @param menuProperties Parameters that can be used to customize the popup's behavior
     * @param icon Action (monochromatic) icon placed in the middle of header button.
     * @param enabled Controls whether the header button is enabled. When disabled, colors can be customized with [SumUpHeaderBarButtonColors]
     * @param showStatusDot Controls whether a status dot is shown on the header button.
     * @param testTag Used for UI testing
     */
    public fun action(
        menuContent: @Composable (menuExpanded: MutableState<Boolean>) -> Unit,
        menuProperties: PopupProperties = PopupProperties(focusable = true),
        icon: SumUpHeaderBarIcon.Action,
        enabled: Boolean = true,
        showStatusDot: Boolean = false,
        testTag: String? = null,
    )
}
