/*
 * Shows a label above a value as a vertical pair inside list item content, with a small label and
 * a medium value, each cut off with an ellipsis at its own line limit. Being an extension on
 * SumUpContentScope, it can only be called where that scope is the receiver, which the preview
 * gets from SumUpContentScopeInstance.
 */
package com.fenvevo.designlib.circuitui.components.listitem.compose.content

import androidx.compose.foundation.layout.Column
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

@Composable
fun SumUpContentScope.SumUpListItemContentPair(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    labelColor: Color = CircuitUi.Colors.Foregrounds.subtle,
    labelMaxLines: Int = 1,
    valueColor: Color = CircuitUi.Colors.Foregrounds.normal,
    valueWeight: SumUpTextWeight.Body = SumUpTextWeight.Body.Regular,
    valueMaxLines: Int = 1,
) {
    // The padding is chained after the caller's modifier, so it adds to any padding already passed
    // in; the start edge gets none.
    Column(
        modifier = modifier.padding(
            end = CircuitUi.Spaces.mega,
            top = CircuitUi.Spaces.kilo,
            bottom = CircuitUi.Spaces.kilo,
        ),
    ) {
        // Its 2.dp vertical padding keeps a small gap between the label and the value below it.
        SumUpBodyText(
            text = label,
            modifier = Modifier.padding(
                vertical = 2.dp,
            ),
            color = labelColor,
            size = SumUpTextSize.Body.S,
            overflow = TextOverflow.Ellipsis,
            maxLines = labelMaxLines,
        )
        // Only the value takes a caller-chosen weight; the label keeps SumUpBodyText's default
        // weight.
        SumUpBodyText(
            text = value,
            color = valueColor,
            size = SumUpTextSize.Body.M,
            weight = valueWeight,
            overflow = TextOverflow.Ellipsis,
            maxLines = valueMaxLines,
        )
    }
}

@Preview
@Composable
private fun SumUpListItemContentPairPreview() {
    OneDesignLanguageTheme {
        SumUpContentScopeInstance.SumUpListItemContentPair(
            label = "Pair".uppercase(),
            value = "Value",
        )
    }
}
