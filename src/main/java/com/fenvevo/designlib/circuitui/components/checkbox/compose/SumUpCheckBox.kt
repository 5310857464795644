/*
 * Wraps the Material 3 Checkbox so its colors come from sumUpCheckboxColors, keyed by the
 * isBrandRefreshThemeApplied flag, while every other argument passes straight through. A private
 * preview renders the component inside OneDesignLanguageTheme in light and dark modes, covering
 * all four checked and enabled combinations.
 */
package com.fenvevo.designlib.circuitui.components.checkbox.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.PreviewLightDark

import com.fenvevo.designlib.circuitui.components.checkbox.sumUpCheckboxColors
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme
import com.fenvevo.designlib.circuitui.utils.isBrandRefreshThemeApplied

/**
 * A custom SumUp Checkbox.
 *
 * @param modifier modifier for this composable.
 * @param checked a flag to indicate if the checkbox is checked or unchecked.
 * @param enabled a flag to indicate if the checkbox is enabled.
 * @param onCheckedChange a callback for when a user selects the checkbox.
 * */
@Composable
public fun SumUpCheckBox(
    modifier: Modifier = Modifier,
    checked: Boolean,
    enabled: Boolean = true,
    onCheckedChange: (Boolean) -> Unit
) {
    // The flag is read during composition rather than remembered, so a recomposition picks up its
    // current value and the colors follow it.
    val isBrandRefreshThemeApplied = isBrandRefreshThemeApplied()
    // Checkbox holds no checked state of its own, so the caller must update checked from
    // onCheckedChange or the box will not visually toggle.
    Checkbox(
        checked = checked,
        onCheckedChange = onCheckedChange,
        modifier = modifier,
        enabled = enabled,
        colors = sumUpCheckboxColors(brandRefresh = isBrandRefreshThemeApplied)
    )
}

/**
 * PreviewLightDark renders this preview twice, once in light mode and once in dark mode.
 */
@Composable
@PreviewLightDark
private fun SumUpCheckBoxPreview() {
    // Without this wrapper the preview would render outside OneDesignLanguageTheme and not reflect
    // its settings.
    OneDesignLanguageTheme {
        CheckBoxPreviewContent()
    }
}

/**
 * Lays out a two-by-two grid: the first row is enabled and the second disabled, each showing
 * checked then unchecked. The callbacks are empty and checked is fixed, so tapping changes
 * nothing.
 */
@Composable
private fun CheckBoxPreviewContent() {
    Column(
        modifier = Modifier.padding(CircuitUi.Spaces.mega),
        verticalArrangement = Arrangement.spacedBy(CircuitUi.Spaces.kilo),
        horizontalAlignment = Alignment.Start
    ) {
        // Enabled
        Row(
            horizontalArrangement = Arrangement.spacedBy(CircuitUi.Spaces.kilo),
            verticalAlignment = Alignment.Top,
        ) {
            // Checked
            SumUpCheckBox(
                checked = true,
                enabled = true,
                onCheckedChange = {}
            )

            // Unchecked
            SumUpCheckBox(
                checked = false,
                enabled = true,
                onCheckedChange = {}
            )
        }

        // Disabled
        Row(
            horizontalArrangement = Arrangement.spacedBy(CircuitUi.Spaces.kilo),
            verticalAlignment = Alignment.Top,
        ) {
            // Checked + Disabled
            SumUpCheckBox(
                checked = true,
                enabled = false,
                onCheckedChange = {}
            )

            // Unchecked + Disabled
            SumUpCheckBox(
                checked = false,
                enabled = false,
                onCheckedChange = {}
            )
        }
    }
}
