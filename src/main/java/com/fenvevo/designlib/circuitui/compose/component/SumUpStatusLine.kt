/*
 * Shows the view-based core status line inside Compose by hosting it in an AndroidView, so Compose
 * screens can use the older component. The composable's text, style and icon go into the view
 * through the update block, and a private preview renders one full-width line for each status
 * style.
 */
package com.fenvevo.designlib.circuitui.compose.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

import com.fenvevo.designlib.circuitui.components.SumUpStatusLine as CoreSumUpStatusLine
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme
import com.fenvevo.designlib.circuitui.models.SumUpStatusStyle

@Deprecated(
    message = "Please replace the current component with a new `SumUpStatusLine`.",
    replaceWith = ReplaceWith(
        expression = "SumUpStatusLine(text = text, modifier = modifier, style =, icon =)",
        "com.fenvevo.designlib.circuitui.components.status.line.compose.SumUpStatusLine",
    ),
)
@Composable
public fun SumUpStatusLine(
    text: String?,
    modifier: Modifier = Modifier,
    style: SumUpStatusStyle = SumUpStatusStyle.Neutral,
    icon: CoreSumUpStatusLine.Icon? = null,
) {
    // The factory builds the view once from the Context via the constructor reference. Update runs
    // after creation and again on recomposition, so all three values are set each time to keep the
    // view in step with the latest arguments. A null icon is passed to setIcon unchanged.
    AndroidView(
        factory = ::CoreSumUpStatusLine,
        modifier = modifier,
        update = { statusLine ->
            statusLine.text = text
            statusLine.style = style
            statusLine.setIcon(icon)
        },
    )
}

@Composable
@DefaultPreviews
private fun StatusPillPreview() = OneDesignLanguageTheme {
    Column(
        modifier = Modifier
            .padding(CircuitUi.Spaces.byte),
        verticalArrangement = Arrangement.spacedBy(CircuitUi.Spaces.byte),
    ) {
        // Each style from the provider becomes one line labelled with its own name, spaced evenly
        // in the column.
        StylePreviewParameterProvider().values.forEach { style ->
            SumUpStatusLine(
                text = style.name,
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .padding(CircuitUi.Spaces.byte),
                style = style,
            )
        }
    }
}
