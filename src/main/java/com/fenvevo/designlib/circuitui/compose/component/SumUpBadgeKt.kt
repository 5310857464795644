/*
 * Wraps a View-based SumUpBadge in a composable so Compose screens can show it. AndroidView
 * creates that view once and then copies the text and style onto it. The composable is deprecated:
 * its message sends numeric values to SumUpStatusBadge and text values to SumUpStatusPill. A
 * preview shows the Positive and Neutral styles, each with a word and with digits.
 */
package com.fenvevo.designlib.circuitui.compose.component

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.fenvevo.designlib.circuitui.components.SumUpBadge
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme
import com.fenvevo.designlib.circuitui.models.SumUpBadgeStyle

/**
 * Badge that can be shown in the UI to quickly point out some data.
 *
 * The badge supports different styles, based on the [SumUpBadgeStyle].
 *
 * Usage:
 *
 * ```
 * OneDesignLanguageTheme {
 *      SumUpBadge(
 *         text = "Badge",
 *         style = SumUpBadgeStyle.Neutral,
 *      )
 * }
 * ```
 */
@Deprecated(
    "Please replace the current component with `SumUpStatusBadge` if the value is a number, " +
        "and with `SumUpStatusPill` if the value is text.",
    ReplaceWith(
        "SumUpStatusBadge(value = text.toInt(), modifier = modifier, style = )",
        "com.fenvevo.designlib.circuitui.components.status.badge.compose.SumUpStatusBadge",
    ),
)
@Composable
public fun SumUpBadge(
    text: CharSequence,
    modifier: Modifier = Modifier,
    style: SumUpBadgeStyle = SumUpBadgeStyle.Neutral,
) {
    // The factory builds the view from the supplied Context only once, while update sets text and
    // style after creation and again on later recompositions.
    AndroidView(
        factory = { SumUpBadge(it) },
        modifier = modifier,
        update = {
            it.setText(text)
            it.setStyle(style)
        },
    )
}

@Preview
@Composable
private fun SumUpBadgePreview() {
    OneDesignLanguageTheme {
        // One padding modifier is shared by all four badges, adding 8dp around each inside the
        // rows' own 8dp.
        val modifier = Modifier.padding(8.dp)
        val positiveStyle = SumUpBadgeStyle.Positive
        val neutralStyle = SumUpBadgeStyle.Neutral
        Column {
            Row(Modifier.padding(8.dp)) {
                SumUpBadge(modifier = modifier, text = "Badge", style = positiveStyle)
                SumUpBadge(modifier = modifier, text = "Badge", style = neutralStyle)
            }

            Row(Modifier.padding(8.dp)) {
                // Digit strings are the values the deprecation message sends to SumUpStatusBadge
                // instead.
                SumUpBadge(modifier = modifier, text = "1", style = positiveStyle)
                SumUpBadge(modifier = modifier, text = "2", style = neutralStyle)
            }
        }
    }
}
