/*
 * Renders a Material 3 radio button as the leading element of a list item. Because it is an
 * extension on SumUpLeadingScope, it can only be called with that scope as receiver. The caller
 * owns the selection state: it passes `selected` in and handles `onClick`. The button gets fixed
 * spacing from the CircuitUi space tokens and colors from its foreground tokens, with separate
 * disabled colors. Four previews cover every combination of selected and enabled.
 */
package com.fenvevo.designlib.circuitui.components.listitem.compose.leading

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme

/**
 * `onClick` is the only required argument. When `enabled` is false, Material's RadioButton ignores
 * taps and draws with the disabled colors.
 */
@Composable
fun SumUpLeadingScope.SumUpListItemLeadingRadioButton(
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    // The caller's modifier comes first and stays outermost. Padding is applied before `size`, so
    // the 24dp circle sits inside the padding. The total width is therefore 24dp plus `mega`,
    // since the start padding is 0dp, and the height is 24dp plus two `kilo`.
    RadioButton(
        selected = selected,
        onClick = onClick,
        modifier = modifier
            .padding(
                start = 0.dp,
                top = CircuitUi.Spaces.kilo,
                end = CircuitUi.Spaces.mega,
                bottom = CircuitUi.Spaces.kilo,
            )
            .size(24.dp),
        enabled = enabled,
        colors = RadioButtonDefaults.colors(
            selectedColor = CircuitUi.Colors.Foregrounds.accent,
            unselectedColor = CircuitUi.Colors.Foregrounds.subtle,
            disabledSelectedColor = CircuitUi.Colors.Foregrounds.Accent.disabled,
            disabledUnselectedColor = CircuitUi.Colors.Foregrounds.Subtle.disabled,
        ),
    )
}

@Preview(
    showBackground = true,
)
@Composable
private fun SumUpListItemLeadingRadioButtonSelectedEnabledPreview() {
    OneDesignLanguageTheme {
        // Previews supply `SumUpLeadingScopeInstance` as the receiver, because the composable
        // cannot be called without one.
        SumUpLeadingScopeInstance.SumUpListItemLeadingRadioButton(
            modifier = Modifier,
            selected = true,
            enabled = true,
            onClick = {},
        )
    }
}

@Preview(
    showBackground = true,
)
@Composable
private fun SumUpListItemLeadingRadioButtonUnselectedEnabledPreview() {
    OneDesignLanguageTheme {
        SumUpLeadingScopeInstance.SumUpListItemLeadingRadioButton(
            modifier = Modifier,
            selected = false,
            enabled = true,
            onClick = {},
        )
    }
}

@Preview(
    showBackground = true,
)
@Composable
private fun SumUpListItemLeadingRadioButtonSelectedDisabledPreview() {
    OneDesignLanguageTheme {
        SumUpLeadingScopeInstance.SumUpListItemLeadingRadioButton(
            modifier = Modifier,
            selected = true,
            enabled = false,
            onClick = {},
        )
    }
}

@Preview(
    showBackground = true,
)
@Composable
private fun SumUpListItemLeadingRadioButtonUnselectedDisabledPreview() {
    OneDesignLanguageTheme {
        SumUpLeadingScopeInstance.SumUpListItemLeadingRadioButton(
            modifier = Modifier,
            selected = false,
            enabled = false,
            onClick = {},
        )
    }
}
