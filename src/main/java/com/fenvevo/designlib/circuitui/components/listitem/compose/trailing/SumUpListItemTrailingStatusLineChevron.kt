/*
 * Renders a list item's trailing area as one row: a status line, then by default a thin
 * right-pointing chevron. The function is an extension on SumUpTrailingScope, so it needs that
 * receiver, such as the one the preview's trailingContent lambda supplies to SumUpListItem.
 */
package com.fenvevo.designlib.circuitui.components.listitem.compose.trailing

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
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
import com.fenvevo.designlib.circuitui.components.listitem.compose.content.SumUpListItemContentLabelDetails
import com.fenvevo.designlib.circuitui.components.listitem.compose.SumUpListItem
import com.fenvevo.designlib.circuitui.components.status.line.SumUpStatusLineIcon
import com.fenvevo.designlib.circuitui.components.status.line.SumUpStatusLineStyle
import com.fenvevo.designlib.circuitui.components.status.line.compose.SumUpStatusLine
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi.Spaces
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme

/**
 * List item trailing area consisting of a SumUpStatusLine with a chevron.
 *
 * @param text the text of the status line.
 * @param icon the icon to display, or null for none.
 * @param style the style of the status line.
 * @param modifier the modifier to apply to the trailing area.
 * @param showChevron the flag to show the chevron.
 */
@Composable
fun SumUpTrailingScope.SumUpListItemTrailingStatusLineChevron(
    text: String,
    icon: SumUpStatusLineIcon?,
    style: SumUpStatusLineStyle,
    modifier: Modifier = Modifier,
    showChevron: Boolean = true
) {
    // Start padding is zero, so the status line sits flush against what comes before it. Only the
    // end gets Spaces.mega, and top and bottom get Spaces.kilo. The caller's modifier comes before
    // this padding in the chain, so the padding falls inside any size or background the caller
    // sets.
    Row(
        modifier = modifier
            .padding(start = 0.dp, top = Spaces.kilo, end = Spaces.mega, bottom = Spaces.kilo),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The status line is always drawn, whatever showChevron is.
        SumUpStatusLine(
            text = text,
            icon = icon,
            style = style
        )
        // With showChevron false, the row holds only the status line and leaves no Spacer gap at
        // its end.
        if (showChevron) {
            Spacer(modifier = Modifier.width(Spaces.byte))
            // The square 24dp drawable goes into an 8dp by 24dp box. Crop scales by max(8/24,
            // 24/24) = 1, so the image keeps its size and only the centered 8dp strip with the
            // chevron shows. The null content description marks the image as decorative, and the
            // tint applies the normal foreground color.
            Image(
                painter = painterResource(id = R.drawable.sumup_ic_chevron_right_thin_24),
                contentDescription = null,
                colorFilter = ColorFilter.tint(CircuitUi.Colors.Foregrounds.normal),
                modifier = Modifier
                    .size(width = 8.dp, height = 24.dp),
                contentScale = ContentScale.Crop
            )
        }
    }
}

/**
 * The preview uses the defaults: no icon, Neutral style, chevron shown. It sits beside a
 * label-and-details block inside the theme.
 */
@Preview
@Composable
private fun SumUpListItemTrailingStatusLineChevronPreview() {
    OneDesignLanguageTheme {
        SumUpListItem(
            modifier = Modifier.fillMaxWidth(),
            trailingContent = {
                SumUpListItemTrailingStatusLineChevron(
                    text = "Text end",
                    icon = null,
                    style = SumUpStatusLineStyle.Neutral,
                    modifier = Modifier
                )
            }
        ) { SumUpListItemContentLabelDetails(label = "Text start", details = "Description start") }
    }
}
