/*
 * Builds material3 CheckboxColors from CircuitUi theme tokens. brandRefresh switches between two
 * palettes for the box and border, while the checkmark color stays the same.
 */
package com.fenvevo.designlib.circuitui.components.checkbox

import androidx.compose.material3.CheckboxColors
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.runtime.Composable
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi

@Composable
fun sumUpCheckboxColors(brandRefresh: Boolean): CheckboxColors {
    val checkedCheckBox = if (brandRefresh) CircuitUi.Colors.Backgrounds.strong else CircuitUi.Colors.Foregrounds.accent
    val uncheckedCheckBox = if (brandRefresh) CircuitUi.Colors.Borders.normal else CircuitUi.Colors.Foregrounds.subtle
    
    // Disabled colors follow the same switch, so each of the four box states has its own pair of
    // tokens.
    val disabledCheckCheckBox = if (brandRefresh) CircuitUi.Colors.Backgrounds.Accent.Strong.disabled else CircuitUi.Colors.Foregrounds.Accent.disabled
    val disabledUnCheckCheckBox = if (brandRefresh) CircuitUi.Colors.Borders.Accent.disabled else CircuitUi.Colors.Foregrounds.Subtle.disabled

    // Colors not passed here keep the CheckboxDefaults values.
    return CheckboxDefaults.colors(
        checkedColor = checkedCheckBox,
        uncheckedColor = uncheckedCheckBox,
        checkmarkColor = CircuitUi.Colors.Foregrounds.onStrong,
        disabledCheckedColor = disabledCheckCheckBox,
        disabledUncheckedColor = disabledUnCheckCheckBox
    )
}
