/*
 * Wraps the view-based SumUpIndeterminate in Compose through AndroidView: the factory builds the
 * view, and update copies the style parameter onto it. A themed preview renders the default
 * Neutral style.
 */
package com.fenvevo.designlib.circuitui.compose.component

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.viewinterop.AndroidView

import com.fenvevo.designlib.circuitui.components.SumUpIndeterminate
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme
import com.fenvevo.designlib.circuitui.models.SumUpIndeterminateStyle

@Composable
@Deprecated(
    "Please replace the current component with `SumUpStatusDot`.",
    ReplaceWith(
        expression = "SumUpStatusDot(style = style, modifier = modifier)",
        imports = ["com.fenvevo.designlib.circuitui.components.status.dot.compose.SumUpStatusDot"],
    ),
)
fun SumUpIndeterminate(
    modifier: Modifier = Modifier,
    style: SumUpIndeterminateStyle = SumUpIndeterminateStyle.Neutral,
) {
    // The factory runs only when the view is created, so style is applied in update, which runs
    // again whenever style changes.
    AndroidView(
        factory = { SumUpIndeterminate(it) },
        modifier = modifier,
        update = {
            it.style = style
        },
    )
}

@Preview
@Composable
private fun SumUpStatusIndeterminatePreview() {
    OneDesignLanguageTheme {
        SumUpIndeterminate()
    }
}
