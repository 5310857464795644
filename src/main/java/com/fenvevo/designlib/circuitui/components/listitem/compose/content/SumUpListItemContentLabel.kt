/*
 * Draws a list-item label as medium body text with ellipsis overflow and fixed padding, plus a
 * preview that shows it in English and German locales. The composable is an extension on
 * SumUpContentScope, so it can only be called inside that scope's content lambda, as the preview
 * does.
 */
package com.fenvevo.designlib.circuitui.components.listitem.compose.content

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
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
 * Caller-supplied colour, weight and line limit pass straight through; the receiver scope is not
 * read in the body.
 */
@Composable
fun SumUpContentScope.SumUpListItemContentLabel(
    label: String,
    modifier: Modifier = Modifier,
    labelColor: Color = CircuitUi.Colors.Foregrounds.normal,
    labelWeight: SumUpTextWeight.Body = SumUpTextWeight.Body.Regular,
    labelMaxLines: Int = 1,
) {
    // Padding is chained after the caller's modifier, so anything the caller sets wraps around it;
    // zero start padding aligns text with the leading edge.
    SumUpBodyText(
        text = label,
        modifier =
            modifier.padding(
                start = 0.dp,
                top = CircuitUi.Spaces.kilo,
                end = CircuitUi.Spaces.mega,
                bottom = CircuitUi.Spaces.kilo,
            ),
        color = labelColor,
        size = SumUpTextSize.Body.M,
        weight = labelWeight,
        overflow = TextOverflow.Ellipsis,
        maxLines = labelMaxLines,
    )
}

@Preview(locale = "en", name = "SumUpInfoListItemContentLabel", group = "SumUpInfoListItemContentLabel")
@Preview(locale = "de", name = "SumUpInfoListItemContentLabel DE", group = "SumUpInfoListItemContentLabel")
@Composable
private fun SumUpListItemContentLabelPreview() =
    OneDesignLanguageTheme {
        // This block provides the SumUpContentScope receiver that the label call needs.
        SumUpListItemContent {
            SumUpListItemContentLabel(label = "Some label")
        }
    }
