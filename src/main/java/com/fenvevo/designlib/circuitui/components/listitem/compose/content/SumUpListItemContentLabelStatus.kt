/*
 * Renders a list-item content block: a body-size label, then a status line that can be followed by
 * a small dot and a one-line details text. The composable is an extension on SumUpContentScope, so
 * it can only be called with such a scope as receiver. Colours and spacing come from CircuitUi,
 * and both previews wrap it in OneDesignLanguageTheme.
 */
package com.fenvevo.designlib.circuitui.components.listitem.compose.content

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.fenvevo.designlib.circuitui.components.status.line.SumUpStatusLineIcon
import com.fenvevo.designlib.circuitui.components.status.line.SumUpStatusLineStyle
import com.fenvevo.designlib.circuitui.components.status.line.compose.SumUpStatusLine
import com.fenvevo.designlib.circuitui.components.text.compose.SumUpBodyText
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextWeight

/**
 * The label wraps to at most labelMaxLines lines, then ends in an ellipsis. A null or empty
 * details string hides both the separator and the details text. statusIcon is passed through to
 * SumUpStatusLine unchanged, including null.
 */
@Composable
public fun SumUpContentScope.SumUpListItemContentLabelStatus(
    label: String,
    status: String,
    statusIcon: SumUpStatusLineIcon?,
    statusStyle: SumUpStatusLineStyle,
    modifier: Modifier = Modifier,
    labelColor: Color = CircuitUi.Colors.Foregrounds.normal,
    labelWeight: SumUpTextWeight.Body = SumUpTextWeight.Body.Regular,
    labelMaxLines: Int = 1,
    details: String? = null,
    detailsColor: Color = CircuitUi.Colors.Foregrounds.subtle,
) {
    // Padding is chained after the caller's modifier, so a caller's background, as in the
    // previews, also fills the padded area. There is no start padding, so the text sits flush with
    // the leading edge.
    Column(
        modifier = modifier.padding(
            top = CircuitUi.Spaces.kilo,
            end = CircuitUi.Spaces.mega,
            bottom = CircuitUi.Spaces.kilo,
        ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        SumUpBodyText(
            text = label,
            color = labelColor,
            size = SumUpTextSize.Body.M,
            weight = labelWeight,
            overflow = TextOverflow.Ellipsis,
            maxLines = labelMaxLines,
        )
        // Vertical centering lines up the status line, the dot and the smaller details text, even
        // though their heights differ.
        Row(
            modifier = Modifier.padding(vertical = 2.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SumUpStatusLine(
                text = status,
                icon = statusIcon,
                style = statusStyle,
            )
            // Details are shown after a dot separator only when present and non-empty
            details?.takeUnless { it.isEmpty() }?.let {
                // The separator always uses the subtle foreground colour, even when the caller
                // overrides detailsColor.
                SumUpBodyText(
                    text = "·",
                    modifier = Modifier.padding(horizontal = CircuitUi.Spaces.bit),
                    color = CircuitUi.Colors.Foregrounds.subtle,
                    size = SumUpTextSize.Body.S,
                )
                // Details are capped at one line with an ellipsis, however long the string is.
                SumUpBodyText(
                    text = it,
                    color = detailsColor,
                    size = SumUpTextSize.Body.S,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }
    }
}

@Preview
@Composable
private fun SumUpListItemContentLabelStatusPreview() {
    OneDesignLanguageTheme {
        // An empty anonymous SumUpContentScope gives the preview the receiver the extension
        // function needs.
        with(object : SumUpContentScope {}) {
            SumUpListItemContentLabelStatus(
                label = "Payment App",
                status = "In use",
                statusIcon = null,
                statusStyle = SumUpStatusLineStyle.Confirm,
                modifier = Modifier.background(CircuitUi.Colors.Backgrounds.subtle),
            )
        }
    }
}

/**
 * This preview passes details as "v5.0", which takes the non-empty branch and shows the dot and
 * the details text.
 */
@Preview
@Composable
private fun SumUpListItemContentLabelStatusWithDetailsPreview() {
    OneDesignLanguageTheme {
        with(object : SumUpContentScope {}) {
            SumUpListItemContentLabelStatus(
                label = "Payment App",
                status = "In use",
                statusIcon = null,
                statusStyle = SumUpStatusLineStyle.Confirm,
                details = "v5.0",
                modifier = Modifier.background(CircuitUi.Colors.Backgrounds.subtle),
            )
        }
    }
}
