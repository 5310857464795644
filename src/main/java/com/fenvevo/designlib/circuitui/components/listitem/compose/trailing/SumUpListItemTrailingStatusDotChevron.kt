/*
 * Draws a list item's trailing slot as one row: a status dot, then, by default, a thin chevron
 * after a small gap. It is an extension on SumUpTrailingScope, so it can only be called inside
 * that scope, as the preview does through SumUpListItem's trailingContent.
 */
package com.fenvevo.designlib.circuitui.components.listitem.compose.trailing

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.components.listitem.compose.content.SumUpListItemContentLabel
import com.fenvevo.designlib.circuitui.components.listitem.compose.SumUpListItem
import com.fenvevo.designlib.circuitui.components.status.dot.SumUpStatusDotStyle
import com.fenvevo.designlib.circuitui.components.status.dot.compose.SumUpStatusDot
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme

/**
 * List Item component trailing slot with a [SumUpStatusDot] and a chevron icon.
 *
 * @param style translates into [SumUpStatusDot].
 * @param modifier modifier to apply to the component.
 * @param showChevron whenever the chevron icon should be visible or not.
 */
@Composable
fun SumUpTrailingScope.SumUpListItemTrailingStatusDotChevron(
    style: SumUpStatusDotStyle,
    modifier: Modifier = Modifier,
    showChevron: Boolean = true,
) {
    // The caller's modifier applies to this row only. Padding is added after it on the top, bottom
    // and end, with none at the start, and children are centered vertically so the 16 dp dot lines
    // up with the 24 dp tall chevron.
    Row(
        modifier = modifier.padding(
            top = CircuitUi.Spaces.kilo,
            end = CircuitUi.Spaces.mega,
            bottom = CircuitUi.Spaces.kilo,
        ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The dot's size is fixed here and cannot be changed through the modifier parameter.
        SumUpStatusDot(
            modifier = Modifier.size(16.dp),
            style = style,
        )
        // When showChevron is false, neither the spacer nor the image is emitted, so the row holds
        // only the dot.
        if (showChevron) {
            Spacer(Modifier.width(CircuitUi.Spaces.kilo))

            // Crop scales the image until it covers the 8 by 24 dp box and trims the overflow
            // around the center. A square icon keeps its full height and shows only its middle 8
            // dp. With a null contentDescription, accessibility services treat it as decorative.
            Image(
                painter = painterResource(id = R.drawable.sumup_ic_chevron_right_thin_24),
                contentDescription = null,
                modifier = Modifier.size(
                    width = 8.dp,
                    height = 24.dp,
                ),
                contentScale = ContentScale.Crop,
                colorFilter = ColorFilter.tint(color = CircuitUi.Colors.Foregrounds.normal),
            )
        }
    }
}

/**
 * Leaves showChevron at its default of true, so the preview shows a Neutral dot with the chevron
 * beside a "Title" label.
 */
@Preview
@Composable
private fun SumUpListItemTrailingStatusDotChevronPreview() {
    OneDesignLanguageTheme {
        SumUpListItem(
            trailingContent = {
                this.SumUpListItemTrailingStatusDotChevron(
                    modifier = Modifier,
                    style = SumUpStatusDotStyle.Neutral,
                )
            },
        ) { SumUpListItemContentLabel(label = "Title") }
    }
}
