/*
 * Renders the trailing part of a list item: a body-text value followed by a "more" icon that opens
 * a dropdown menu. Whether the menu is open lives in one remembered boolean state. A click on the
 * icon sets it to true, and a dismiss request sets it to false. The same state object is handed to
 * the caller's menu content, so a menu item can close the menu itself by setting it to false. The
 * icon and the menu share a Box, which anchors the menu to the icon, and menuOffset shifts it from
 * there.
 */
package com.fenvevo.designlib.circuitui.components.listitem.compose.trailing

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.ripple
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.window.PopupProperties

import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.components.listitem.compose.SumUpListItem
import com.fenvevo.designlib.circuitui.components.listitem.compose.content.SumUpListItemContentLabel
import com.fenvevo.designlib.circuitui.components.text.compose.SumUpBodyText
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextDecoration
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextWeight

/**
 * Creates a trailing composable with value and menu.
 *
 * @param text the text of the value.
 * @param modifier the modifier to apply to this layout.
 * @param textColor the color of the text.
 * @param textDecoration the decoration of the text.
 * @param textWeight the weight of the text.
 * @param menuIconContentDescription the content description of more icon.
 * @param menuIconEnabled the more icon enabled state.
 * @param menuOffset the offset of dropdown menu.
 * @param menuProperties [PopupProperties] to be passed to [Popup].
 * @param menuContent the content of dropdown menu.
 */
@Composable
fun SumUpTrailingScope.SumUpListItemTrailingValueMenu(
    text: String,
    menuIconContentDescription: String,
    modifier: Modifier = Modifier,
    textColor: Color = CircuitUi.Colors.Foregrounds.subtle,
    textDecoration: SumUpTextDecoration = SumUpTextDecoration.None,
    textWeight: SumUpTextWeight.Body = SumUpTextWeight.Body.Regular,
    menuIconEnabled: Boolean = true,
    menuOffset: DpOffset = SumUpListItemTrailingMenuDefaults.menuOffset,
    menuProperties: PopupProperties = PopupProperties(focusable = true),
    menuContent: @Composable ColumnScope.(MutableState<Boolean>) -> Unit,
) {
    // Starts false, so the menu is collapsed at first, and it survives recomposition. Changing its
    // value recomposes the DropdownMenu below, which opens or closes it.
    val dropDownMenuState = remember { mutableStateOf(false) }
    // Passed to clickable together with an explicit indication, so presses on the icon drive the
    // ripple defined next; it is remembered so it is not rebuilt on each recomposition.
    val interactionSource = remember { MutableInteractionSource() }
    // Unbounded, so the ripple is not clipped to the small icon, and its spread is fixed by the
    // radius from the defaults.
    val rippleEffect = ripple(
        bounded = false,
        radius = SumUpListItemTrailingMenuDefaults.menuIconRippleRadius,
    )

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The value is drawn at body size M with kilo vertical padding, so the text sets the row's
        // height next to the icon.
        SumUpBodyText(
            text = text,
            modifier = Modifier.padding(vertical = CircuitUi.Spaces.kilo),
            color = textColor,
            size = SumUpTextSize.Body.M,
            weight = textWeight,
            decoration = textDecoration,
            textAlign = TextAlign.End,
        )

        // The menu sits in the same Box as the icon, so its position is worked out from this Box
        // and then shifted by menuOffset.
        Box(contentAlignment = Alignment.TopStart) {
            // The Image's own contentDescription is null; the description is added by the
            // semantics modifier further down. minimumInteractiveComponentSize comes first in the
            // chain, so the touch target meets the minimum size while the drawn icon keeps
            // menuIconSize. When menuIconEnabled is false, clickable ignores taps and the menu
            // cannot be opened.
            Image(
                painter = painterResource(id = R.drawable.sumup_ic_more_android_24),
                contentDescription = null,
                modifier = Modifier
                    .minimumInteractiveComponentSize()
                    .padding(end = CircuitUi.Spaces.bit)
                    .size(SumUpListItemTrailingMenuDefaults.menuIconSize)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = rippleEffect,
                        enabled = menuIconEnabled,
                        onClickLabel = null,
                        role = Role.Button,
                        onClick = {
                            dropDownMenuState.value = true
                        },
                    )
                    .semantics(mergeDescendants = false) {
                        // With mergeDescendants set to false, the caller's description stays on
                        // this clickable node, which is announced as a Button.
                        contentDescription = menuIconContentDescription
                    },
                colorFilter = ColorFilter.tint(
                    if (menuIconEnabled) {
                        // The tint follows the same flag as the clickable, so a disabled icon also
                        // looks disabled.
                        CircuitUi.Colors.Foregrounds.normal
                    } else {
                        CircuitUi.Colors.Foregrounds.Normal.disabled
                    },
                ),
            )
            // onDismissRequest only resets the state; closing the menu after an item is picked is
            // left to menuContent through the state it receives.
            DropdownMenu(
                expanded = dropDownMenuState.value,
                onDismissRequest = { dropDownMenuState.value = false },
                offset = menuOffset,
                properties = menuProperties,
                containerColor = CircuitUi.Colors.Backgrounds.normal,
                shadowElevation = SumUpListItemTrailingMenuDefaults.menuShadowElevation,
                content = { menuContent(dropDownMenuState) },
            )
        }
    }
}

/**
 * Previews the component inside a list item, with one menu item that closes the menu on click by
 * setting the state to false.
 */
@Preview
@Composable
private fun SumUpListItemTrailingValueMenuPreview() {
    // The theme is needed because the defaults read CircuitUi colors and spaces.
    OneDesignLanguageTheme {
        SumUpListItem(
            modifier = Modifier.padding(all = CircuitUi.Spaces.kilo),
            trailingContent = {
                SumUpListItemTrailingValueMenu(
                    text = "ID 145456",
                    menuIconContentDescription = "",
                ) { menuState ->
                    DropdownMenuItem(
                        text = { Text(text = "Menu item") },
                        onClick = { menuState.value = false },
                    )
                }
            },
        ) { SumUpListItemContentLabel(label = "List item") }
    }
}
