/*
 * Draws a themed checkbox for the leading slot of a list item, plus light and dark previews,
 * callable only on SumUpLeadingScope. The caller owns the checked state: the box shows whatever
 * checked value is passed and reports taps through onCheckedChange without storing anything
 * itself.
 */
package com.fenvevo.designlib.circuitui.components.listitem.compose.leading

import android.content.res.Configuration
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme

/**
 * onCheckedChange has no default and comes last, so callers can pass it as a trailing lambda;
 * passing null leaves the Material3 checkbox non-toggleable.
 */
@Composable
fun SumUpLeadingScope.SumUpListItemLeadingCheckbox(
    modifier: Modifier = Modifier,
    checked: Boolean = false,
    enabled: Boolean = true,
    onCheckedChange: ((Boolean) -> Unit)?,
) {
    // Padding comes before size, so the box keeps 24 dp inside the spacing; the checked,
    // unchecked, checkmark and disabled colors all come from CircuitUi foreground tokens.
    Checkbox(
        modifier = modifier
            .padding(
                top = CircuitUi.Spaces.kilo,
                bottom = CircuitUi.Spaces.kilo,
                end = CircuitUi.Spaces.mega
            )
            .size(24.dp),
        checked = checked,
        onCheckedChange = onCheckedChange,
        enabled = enabled,
        colors = CheckboxDefaults.colors(
            checkedColor = CircuitUi.Colors.Foregrounds.accent,
            uncheckedColor = CircuitUi.Colors.Foregrounds.subtle,
            checkmarkColor = CircuitUi.Colors.Foregrounds.onStrong,
            disabledCheckedColor = CircuitUi.Colors.Foregrounds.Accent.disabled,
            disabledUncheckedColor = CircuitUi.Colors.Foregrounds.Subtle.disabled
        ),
    )
}

/**
 * The light preview uses the default background, and the night preview sets its own dark
 * background.
 */
@Preview(showBackground = true)
@Preview(showBackground = true, backgroundColor = 0xFF232428, uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
private fun SumUpListItemLeadingCheckboxPreview() {
    OneDesignLanguageTheme {
        Surface {
            // The empty trailing lambda accepts taps but drops the new value, so the preview stays
            // unchecked.
            SumUpLeadingScopeInstance.SumUpListItemLeadingCheckbox {  }
        }
    }
}
