/*
 * Draws a list item's trailing overflow icon that opens a dropdown menu when tapped. One
 * remembered boolean state drives the flow: a click on the icon sets it true, a dismiss request
 * from the menu sets it false, and the same state object is passed to the caller's menu content so
 * an item can close the menu itself. Colors, spacing and sizes come from the CircuitUi theme and
 * SumUpListItemTrailingMenuDefaults. A preview shows the menu next to a text column inside the
 * theme.
 */
package com.fenvevo.designlib.circuitui.components.listitem.compose.trailing

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.ripple
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.PopupProperties

import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme

/**
 * Callable only with a SumUpTrailingScope receiver. menuContent runs inside the DropdownMenu's
 * column and receives the expanded state, so setting its value to false hides the menu.
 */
@Composable
fun SumUpTrailingScope.SumUpListItemTrailingMenu(
    menuIconContentDescription: String,
    modifier: Modifier = Modifier,
    menuIconEnabled: Boolean = true,
    menuOffset: DpOffset = SumUpListItemTrailingMenuDefaults.menuOffset,
    menuProperties: PopupProperties = PopupProperties(focusable = true),
    menuContent: @Composable ColumnScope.(MutableState<Boolean>) -> Unit,
) {
    // Starts as false, so the menu is hidden on first composition, and remember keeps the value
    // across recompositions.
    val dropDownMenuState = remember { mutableStateOf(false) }
    val interactionSource = remember { MutableInteractionSource() }
    // The ripple is unbounded with a fixed radius, so the press feedback can spread beyond the
    // small icon.
    val rippleEffect = ripple(
        bounded = false,
        radius = SumUpListItemTrailingMenuDefaults.menuIconRippleRadius,
    )

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        // minimumInteractiveComponentSize is applied before padding and size, so the touch target
        // can stay larger than the drawn icon.
        Image(
            painter = painterResource(R.drawable.sumup_ic_more_android_24),
            contentDescription = null,
            modifier = Modifier
                .minimumInteractiveComponentSize()
                .padding(
                    start = 0.dp,
                    end = CircuitUi.Spaces.bit,
                    top = 0.dp,
                    bottom = 0.dp,
                )
                .size(SumUpListItemTrailingMenuDefaults.menuIconSize)
                .clickable(
                    interactionSource = interactionSource,
                    indication = rippleEffect,
                    enabled = menuIconEnabled,
                    role = Role.Button,
                    onClick = { dropDownMenuState.value = true },
                )
                .semantics {
                    // The accessibility label is set here because the Image's own
                    // contentDescription is null, which leaves one description on the clickable
                    // node.
                    contentDescription = menuIconContentDescription
                },
            colorFilter = ColorFilter.tint(
                color = if (menuIconEnabled) {
                    // A disabled icon also takes the disabled foreground tint, because clicks are
                    // turned off through the enabled flag above.
                    CircuitUi.Colors.Foregrounds.normal
                } else {
                    CircuitUi.Colors.Foregrounds.Normal.disabled
                },
            ),
        )

        // The menu is anchored at the Box's top-start corner and shifted by menuOffset.
        DropdownMenu(
            expanded = dropDownMenuState.value,
            onDismissRequest = { dropDownMenuState.value = false },
            offset = menuOffset,
            properties = menuProperties,
            containerColor = CircuitUi.Colors.Backgrounds.normal,
            shadowElevation = SumUpListItemTrailingMenuDefaults.menuShadowElevation,
        ) {
            menuContent(dropDownMenuState)
        }
    }
}

@Preview
@Composable
private fun SumUpListItemTrailingMenuPreview() {
    OneDesignLanguageTheme {
        Row {
            Column(
                modifier = Modifier.weight(1f),
            ) {
                Text(text = "This is the leading section")
            }

            Row(
                modifier = Modifier.weight(1f),
            ) {
                SumUpTrailingScopeInstance.SumUpListItemTrailingMenu(
                    menuIconContentDescription = "",
                ) {
                    // Writing false through the state passed in as it closes the menu.
                    it.value = false
                }
            }
        }
    }
}
