package com.fenvevo.designlib.circuitui.components.listitem.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Divider
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.fenvevo.designlib.circuitui.components.listitem.compose.content.SumUpContentScope
import com.fenvevo.designlib.circuitui.components.listitem.compose.content.SumUpContentScopeInstance
import com.fenvevo.designlib.circuitui.components.listitem.compose.leading.SumUpLeadingScope
import com.fenvevo.designlib.circuitui.components.listitem.compose.leading.SumUpLeadingScopeInstance
import com.fenvevo.designlib.circuitui.components.listitem.compose.trailing.SumUpTrailingScope
import com.fenvevo.designlib.circuitui.components.listitem.compose.trailing.SumUpTrailingScopeInstance
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi

/**
 * List item is used to display textual content and an optional interaction.
 *
 * A list item comes with the following components:
 * - Optional leading content, that can be used for an icon or pictogram.
 * - Content, can be combined with supporting content.
 * - Optional trailing content, that can be used for prices, counters, chevrons, or an icon etc.
 *
 * @param modifier to apply to this Composable.
 * @param onClick called when the user clicks the component.
 * @param showTopDivider that separate items in a group. It represents a thin, horizontal line.
 * @param showBottomDivider that separate items in a group. It represents a thin, horizontal line.
 * @param showIndentedDivider that separate items in a group, drawn below the content and trailing
 * content only; it is not shown when [showBottomDivider] is set.
 * @param leadingContent optional leading content, such as an icon or a pictogram.
 * @param trailingContent optional trailing content, such as text, an icon or additional information.
 * @param content Composable lambda containing the item’s title and description.
 */
@Composable
fun SumUpListItem(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    showTopDivider: Boolean = false,
    showBottomDivider: Boolean = false,
    showIndentedDivider: Boolean = false,
    leadingContent: @Composable SumUpLeadingScope.() -> Unit = {},
    trailingContent: @Composable SumUpTrailingScope.() -> Unit = {},
    content: @Composable SumUpContentScope.() -> Unit,
) {
    // Caps the trailing box. It takes its widest intrinsic width up to 210dp, and the weighted
    // content box gets the rest. Long trailing text wraps instead of pushing the content out.
    val maxTrailingWidth = 210.dp
    val horizontalSpace = CircuitUi.Spaces.mega

    // Click handling and the ripple are attached only when onClick is given. Otherwise the item is
    // not clickable.
    val clickModifier = if (onClick != null) {
        Modifier.clickable(
            interactionSource = remember { MutableInteractionSource() },
            indication = ripple(),
            onClick = onClick,
        )
    } else {
        Modifier
    }

    // mergeDescendants makes accessibility services treat the whole item, including its texts, as
    // one node.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .semantics(mergeDescendants = true) {}
            .then(clickModifier),
    ) {
        if (showTopDivider) {
            Divider(
                modifier = Modifier
                    .fillMaxWidth(),
                color = CircuitUi.Colors.Borders.divider,
                thickness = 0.5.dp,
            )
        }

        // IntrinsicSize.Min sets the row to its tallest child's height. Without it, the
        // fillMaxHeight boxes below would stretch to the full incoming height constraint instead
        // of centring within the row.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Start inset before the leading content. The top and bottom dividers sit outside this
            // row, so they run edge to edge.
            Spacer(Modifier.width(horizontalSpace))
            // Leading composable
            Box(
                modifier = Modifier.fillMaxHeight(),
                contentAlignment = Alignment.CenterStart,
            ) {
                SumUpLeadingScopeInstance.leadingContent()
            }

            // Weighting this column starts the indented divider after the leading content. It
            // spans only the content and trailing area.
            Column(
                modifier = Modifier
                    .weight(1f),
            ) {
                // weight(1f) gives this row all the column's height left after the optional
                // indented divider.
                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight(),
                        contentAlignment = Alignment.CenterStart,
                    ) {
                        SumUpContentScopeInstance.content()
                    }

                    // Trailing composable
                    Box(
                        modifier = Modifier
                            .width(IntrinsicSize.Max)
                            .widthIn(min = 0.dp, max = maxTrailingWidth)
                            .fillMaxHeight(),
                        contentAlignment = Alignment.CenterStart,
                    ) {
                        SumUpTrailingScopeInstance.trailingContent()
                    }
                }

                // The indented divider is dropped when the full-width bottom divider is shown, so
                // two lines never stack under one item.
                if (showIndentedDivider && !showBottomDivider) {
                    Divider(
                        modifier = Modifier
                            .fillMaxWidth(),
                        color = CircuitUi.Colors.Borders.divider,
                        thickness = 0.5.dp,
                    )
                }
            }
        }

        if (showBottomDivider) {
            Divider(
                modifier = Modifier
                    .fillMaxWidth(),
                color = CircuitUi.Colors.Borders.divider,
                thickness = 0.5.dp,
            )
        }
    }
}
