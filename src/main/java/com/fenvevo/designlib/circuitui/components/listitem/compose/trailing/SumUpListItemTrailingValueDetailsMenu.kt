/*
 * Renders the trailing part of a list item: a right-aligned column with a value and an optional
 * details line, beside a tinted overflow icon that opens a dropdown menu. One remembered Boolean
 * state controls the menu. A click on the icon sets it to true, and the menu's dismiss request
 * sets it back to false. The same state object is passed into the caller's menu content, so menu
 * items can close the menu themselves. Two previews show the block inside a list item, one with
 * details and one without.
 */
package com.fenvevo.designlib.circuitui.components.listitem.compose.trailing

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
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
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.MutableState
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.PopupProperties
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.components.listitem.compose.SumUpListItem
import com.fenvevo.designlib.circuitui.components.listitem.compose.content.SumUpListItemContentLabelDetails
import com.fenvevo.designlib.circuitui.components.text.compose.SumUpBodyText
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextDecoration
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextWeight

/**
 * Displays a list item trailing with two texts (value and details) and a dropdown menu with a
 * clickable icon next to them.
 *
 * ```
 * +-+---------------+  x  +------+
 *   |     value     |     |      |
 *   |    details    |     +------+
 *   +---------------+
 * ```
 *
 * @param menuContent display content inside dropdown menu.
 */
@Composable
fun SumUpTrailingScope.SumUpListItemTrailingValueDetailsMenu(
    value: String,
    details: String?,
    menuIconContentDescription: String,
    modifier: Modifier = Modifier,
    valueTextColor: Color = CircuitUi.Colors.Foregrounds.normal,
    valueTextDecoration: SumUpTextDecoration = SumUpTextDecoration.None,
    valueTextWeight: SumUpTextWeight.Body = SumUpTextWeight.Body.Semibold,
    detailsTextColor: Color = CircuitUi.Colors.Foregrounds.subtle,
    detailsTextDecoration: SumUpTextDecoration = SumUpTextDecoration.None,
    detailsTextWeight: SumUpTextWeight.Body = SumUpTextWeight.Body.Regular,
    menuIconEnabled: Boolean = true,
    menuOffset: DpOffset = SumUpListItemTrailingMenuDefaults.menuOffset,
    menuProperties: PopupProperties = PopupProperties(focusable = true),
    menuContent: @Composable ColumnScope.(MutableState<Boolean>) -> Unit,
) {
    // Whether the menu is open; it starts closed. It is held with remember, so it survives
    // recomposition but resets to closed if this composable leaves the composition.
    val dropDownMenuState = remember {
        mutableStateOf(false)
    }

    // Remembered so the ripple keeps tracking presses across recompositions; the same instance is
    // given to clickable, which emits the press interactions that the ripple reads.
    val interactionSource = remember { MutableInteractionSource() }
    // An unbounded ripple with a fixed radius draws a circle around the small icon instead of
    // being clipped to the icon's bounds.
    val rippleEffect = ripple(bounded = false, radius = SumUpListItemTrailingMenuDefaults.menuIconRippleRadius)

    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // End alignment keeps the value and the details flush right against the icon, whichever
        // text is wider.
        Column(
            modifier = Modifier.padding(vertical = CircuitUi.Spaces.kilo),
            horizontalAlignment = Alignment.End
        ) {
            SumUpBodyText(
                text = value,
                color = valueTextColor,
                size = SumUpTextSize.Body.M,
                weight = valueTextWeight,
                decoration = valueTextDecoration,
                textAlign = TextAlign.End
            )
            // A null details value becomes an empty string, so the second text is still composed,
            // with its 2.dp vertical padding, rather than skipped.
            SumUpBodyText(
                text = details ?: "",
                modifier = Modifier.padding(vertical = 2.dp),
                color = detailsTextColor,
                size = SumUpTextSize.Body.S,
                weight = detailsTextWeight,
                decoration = detailsTextDecoration,
                textAlign = TextAlign.End
            )
        }
        // The Box groups the icon and the DropdownMenu so the menu opens anchored to this box,
        // shifted by menuOffset.
        Box {
            val painter = painterResource(R.drawable.sumup_ic_more_android_24)
            // Modifier order matters here: minimumInteractiveComponentSize comes first and keeps
            // the layout at least the minimum touch size. The end padding and menuIconSize then
            // shrink only the drawn icon inside it, and clickable applies to that sized region.
            Image(
                painter = painter,
                modifier = Modifier
                    .minimumInteractiveComponentSize()
                    .padding(end = CircuitUi.Spaces.bit)
                    .size(SumUpListItemTrailingMenuDefaults.menuIconSize)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = rippleEffect,
                        enabled = menuIconEnabled,
                        role = Role.Button,
                        onClick = { dropDownMenuState.value = true }
                    )
                    .semantics {
                        // The description is set on the clickable node. The Image's own
                        // contentDescription is null, so accessibility services announce the
                        // button once rather than twice.
                        contentDescription = menuIconContentDescription
                    },
                colorFilter = ColorFilter.tint(
                    if (menuIconEnabled) {
                        // The tint follows menuIconEnabled, the same flag passed to clickable. A
                        // disabled icon therefore both looks disabled and ignores taps, which
                        // means the menu can't be opened.
                        CircuitUi.Colors.Foregrounds.normal
                    } else {
                        CircuitUi.Colors.Foregrounds.Normal.disabled
                    }
                ),
                contentDescription = null
            )
            // Visibility is read from the shared state on every recomposition. Dismiss requests
            // from the popup, such as a tap outside it, only reset the flag, and the menu then
            // closes on the next recomposition.
            DropdownMenu(
                expanded = dropDownMenuState.value,
                onDismissRequest = {
                    dropDownMenuState.value = false
                },
                offset = menuOffset,
                properties = menuProperties,
                containerColor = CircuitUi.Colors.Backgrounds.normal,
                shadowElevation = SumUpListItemTrailingMenuDefaults.menuShadowElevation
            ) {
                // The caller gets the state itself, not a close callback. An item closes the menu
                // by writing false to it, as both previews do, or keeps it open by leaving it
                // unchanged.
                menuContent(dropDownMenuState)
            }
        }
    }
}

/**
 * Preview of the full layout with details and four menu items. Each item closes the menu by
 * setting the passed state to false.
 */
@Preview
@Composable
private fun SumUpListItemTrailingValueDetailsMenuPreview() {
    OneDesignLanguageTheme {
        SumUpListItem(
            modifier = Modifier.background(CircuitUi.Colors.Backgrounds.normal),
            showBottomDivider = true,
            trailingContent = {
                SumUpListItemTrailingValueDetailsMenu(
                    value = "Value",
                    details = "Details",
                    menuIconContentDescription = "Menu icon content description"
                ) { menuState ->
                    repeat(4) { index ->
                        DropdownMenuItem(
                            text = {
                                SumUpBodyText(
                                    text = "Menu item $index",
                                    size = SumUpTextSize.Body.M,
                                )
                            },
                            onClick = {
                                menuState.value = false
                            }
                        )
                    }
                }
            },
        ) { SumUpListItemContentLabelDetails(label = "Title", details = "Caption") }
    }
}

/**
 * Same preview, but with details set to null, so the value is shown above an empty, padded second
 * text line.
 */
@Preview
@Composable
private fun SumUpListItemTrailingValueWithoutDetailsMenuPreview() {
    OneDesignLanguageTheme {
        SumUpListItem(
            modifier = Modifier.background(CircuitUi.Colors.Backgrounds.normal),
            showBottomDivider = true,
            trailingContent = {
                SumUpListItemTrailingValueDetailsMenu(
                    value = "Value",
                    details = null,
                    menuIconContentDescription = "Menu icon content description"
                ) { menuState ->
                    repeat(4) { index ->
                        DropdownMenuItem(
                            text = {
                                SumUpBodyText(
                                    text = "Menu item $index",
                                    size = SumUpTextSize.Body.M,
                                )
                            },
                            onClick = { menuState.value = false }
                        )
                    }
                }
            },
        ) { SumUpListItemContentLabelDetails(label = "Title", details = "Caption") }
    }
}
