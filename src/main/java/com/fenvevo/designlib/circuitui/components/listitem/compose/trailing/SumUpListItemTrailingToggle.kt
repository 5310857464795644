/*
 * Renders a themed on/off switch for the trailing slot of a list item, plus four previews covering
 * checked and unchecked, enabled and disabled. The toggle is an extension on SumUpTrailingScope,
 * so it can only be called where that scope is the receiver, as the previews do inside
 * trailingContent. It keeps no state of its own: the caller owns `checked` and must update it from
 * onCheckedChange.
 */
package com.fenvevo.designlib.circuitui.components.listitem.compose.trailing

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.fenvevo.designlib.circuitui.components.listitem.compose.SumUpListItem
import com.fenvevo.designlib.circuitui.components.listitem.compose.content.SumUpListItemContentLabel
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme

/**
 * Creates a toggle switch trailing view displaying a switch element.
 *
 * @param checked boolean with value indicating whether the toggle is in on or off position.
 * @param modifier Modifier to apply to the layout corresponding to the switch.
 * @param enabled optional boolean to enable / disable the switch to be tappable.
 * @param onCheckedChange event handler invoked when toggle is switched.
 */
@Composable
public fun SumUpTrailingScope.SumUpListItemTrailingToggle(
    checked: Boolean,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onCheckedChange: (Boolean) -> Unit,
) {
    // The switch only shows `checked`, so a tap calls onCheckedChange and nothing moves until the
    // caller recomposes with the new value. The end padding is chained after the caller's
    // modifier, so it always adds to what the caller supplies. The checked track is drawn at 0.5
    // alpha and the unchecked one fully opaque; disabled colors are not passed, so SwitchDefaults
    // supplies them.
    Switch(
        checked = checked,
        modifier = modifier
            .padding(end = CircuitUi.Spaces.mega),
        enabled = enabled,
        onCheckedChange = onCheckedChange,
        colors = SwitchDefaults.colors(
            checkedThumbColor = CircuitUi.Colors.Foregrounds.accent,
            checkedTrackColor = CircuitUi.Colors.Backgrounds.Accent.strong,
            checkedTrackAlpha = 0.5f,
            uncheckedThumbColor = CircuitUi.Colors.Foregrounds.onStrong,
            uncheckedTrackColor = CircuitUi.Colors.Backgrounds.highlight,
            uncheckedTrackAlpha = 1f
        )
    )
}

/**
 * Each preview passes an empty onCheckedChange, so tapping never changes the shown state.
 */
@Preview
@Composable
private fun SumUpListItemTrailingToggleCheckedEnabledPreview() =
    OneDesignLanguageTheme {
        SumUpListItem(
            modifier = Modifier,
            trailingContent = { SumUpListItemTrailingToggle(checked = true, onCheckedChange = {}) },
        ) { SumUpListItemContentLabel(label = "Title goes here") }
    }

@Preview
@Composable
private fun SumUpListItemTrailingToggleUncheckedEnabledPreview() =
    OneDesignLanguageTheme {
        SumUpListItem(
            modifier = Modifier,
            trailingContent = { SumUpListItemTrailingToggle(checked = false, onCheckedChange = {}) },
        ) { SumUpListItemContentLabel(label = "Title goes here") }
    }

@Preview
@Composable
private fun SumUpListItemTrailingToggleCheckedDisabledPreview() =
    OneDesignLanguageTheme {
        // With enabled set to false, the switch ignores taps and uses the default disabled colors.
        SumUpListItem(
            modifier = Modifier,
            trailingContent = { SumUpListItemTrailingToggle(enabled = false, checked = true, onCheckedChange = {}) },
        ) { SumUpListItemContentLabel(label = "Title goes here") }
    }

@Preview
@Composable
private fun SumUpListItemTrailingToggleUncheckedDisabledPreview() =
    OneDesignLanguageTheme {
        SumUpListItem(
            modifier = Modifier,
            trailingContent = { SumUpListItemTrailingToggle(enabled = false, checked = false, onCheckedChange = {}) },
        ) { SumUpListItemContentLabel(label = "Title goes here") }
    }
