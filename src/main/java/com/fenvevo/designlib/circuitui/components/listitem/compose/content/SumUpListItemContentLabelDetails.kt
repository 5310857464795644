/*
 * Renders a list item's text content as a stacked pair: a medium body-size label above a smaller
 * details text, inside a column padded at top, end and bottom but not at the start. It is an
 * extension on SumUpContentScope, so it can only be called with that scope as receiver; the
 * previews call it inside SumUpLayer's content. Three previews show it under
 * OneDesignLanguageTheme with default, one-line and two-line limits.
 */
package com.fenvevo.designlib.circuitui.components.listitem.compose.content

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.fenvevo.designlib.circuitui.components.text.compose.SumUpBodyText
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextWeight

/**
 * By default the label is capped at one line and the details are unlimited; either text ends in an
 * ellipsis once it passes its maxLines. Only the label's weight can be set; the details always use
 * the text's default weight.
 */
@Composable
fun SumUpContentScope.SumUpListItemContentLabelDetails(
    label: String,
    details: String,
    modifier: Modifier = Modifier,
    labelColor: Color = CircuitUi.Colors.Foregrounds.normal,
    labelWeight: SumUpTextWeight.Body = SumUpTextWeight.Body.Regular,
    labelMaxLines: Int = 1,
    detailsColor: Color = CircuitUi.Colors.Foregrounds.subtle,
    detailsMaxLines: Int = Int.MAX_VALUE,
) {
    // The caller's modifier comes before the padding, so any size or background the caller sets
    // wraps the padding. Zero start padding leaves the text flush with whatever precedes it, while
    // the mega end space keeps it clear of trailing content.
    Column(
        modifier = modifier.padding(
            start = 0.dp,
            top = CircuitUi.Spaces.kilo,
            end = CircuitUi.Spaces.mega,
            bottom = CircuitUi.Spaces.kilo,
        ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        SumUpBodyText(
            label,
            color = labelColor,
            size = SumUpTextSize.Body.M,
            weight = labelWeight,
            overflow = TextOverflow.Ellipsis,
            maxLines = labelMaxLines,
        )

        // A fresh Modifier adds 2.dp above and below the details, which spaces them from the
        // label.
        SumUpBodyText(
            details,
            modifier = Modifier.padding(vertical = 2.dp),
            color = detailsColor,
            size = SumUpTextSize.Body.S,
            overflow = TextOverflow.Ellipsis,
            maxLines = detailsMaxLines,
        )
    }
}

/**
 * Fixed at 300 by 64 dp and uses the default line limits.
 */
@Preview
@Composable
private fun SumUpListItemContentLabelDetailsPreview() {
    OneDesignLanguageTheme {
        SumUpLayer(
            modifier = Modifier.size(300.dp, 64.dp),
            background = CircuitUi.Colors.Backgrounds.normal,
            layout = ListItemLayout.Horizontal,
        ) {
            SumUpListItemContentLabelDetails(
                label = "Label",
                details = "Details",
            )
        }
    }
}

@Preview
@Composable
fun SumUpListItemContentLabelDetailsSingleLinePreview() {
    OneDesignLanguageTheme {
        SumUpLayer(
            background = CircuitUi.Colors.Backgrounds.normal,
            layout = ListItemLayout.Horizontal,
        ) {
            SumUpListItemContentLabelDetails(
                label = "Label",
                details = "Details",
                labelMaxLines = 1,
                detailsMaxLines = 1,
            )
        }
    }
}

@Preview
@Composable
fun SumUpListItemContentLabelDetailsMultiLinePreview() {
    OneDesignLanguageTheme {
        SumUpLayer(
            background = CircuitUi.Colors.Backgrounds.normal,
            layout = ListItemLayout.Horizontal,
        ) {
            // Each string has two lines, and maxLines of 2 shows both; with a limit of 1 each
            // would be cut to its first line.
            SumUpListItemContentLabelDetails(
                label = "Label\nLabel",
                details = "Details\nDetails",
                labelMaxLines = 2,
                detailsMaxLines = 2,
            )
        }
    }
}
