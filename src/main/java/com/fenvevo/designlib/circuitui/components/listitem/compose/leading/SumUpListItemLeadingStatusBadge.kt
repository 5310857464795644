/*
 * Shows a numeric status badge as a list item's leading element, callable only within
 * SumUpLeadingScope. `value` and `style` pass straight through to SumUpStatusBadge. The badge gets
 * the same leading padding as the radio button: none at the start, `kilo` above and below, and
 * `mega` at the end.
 */
package com.fenvevo.designlib.circuitui.components.listitem.compose.leading

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.fenvevo.designlib.circuitui.components.status.badge.SumUpStatusBadgeStyle
import com.fenvevo.designlib.circuitui.components.status.badge.compose.SumUpStatusBadge
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme

@Composable
fun SumUpLeadingScope.SumUpListItemLeadingStatusBadge(value: Int, style: SumUpStatusBadgeStyle, modifier: Modifier = Modifier) {
    // No size is set here, so the badge's dimensions come from SumUpStatusBadge itself. Padding is
    // added after the caller's modifier.
    SumUpStatusBadge(
        value = value,
        modifier = modifier.padding(
            start = 0.dp,
            top = CircuitUi.Spaces.kilo,
            end = CircuitUi.Spaces.mega,
            bottom = CircuitUi.Spaces.kilo,
        ),
        style = style,
    )
}

@Preview(
    showBackground = true
)
@Composable
private fun SumUpListItemLeadingStatusBadgePreview() {
    // Previews a two-digit value in the Confirm style.
    OneDesignLanguageTheme {
        SumUpLeadingScopeInstance.SumUpListItemLeadingStatusBadge(
            value = 99,
            style = SumUpStatusBadgeStyle.Confirm
        )
    }
}
