/*
 * Shows an indeterminate circular progress indicator at a list item's trailing edge, with the same
 * theme padding as the chevron. The preview renders it inside OneDesignLanguageTheme.
 */
package com.fenvevo.designlib.circuitui.components.listitem.compose.trailing

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme

@Composable
internal fun SumUpTrailingScopeInstance.SumUpListItemTrailingSpinner(modifier: Modifier = Modifier) {
    // The transparent track leaves only the rounded 3 dp accent arc visible. Padding is applied
    // before size, so the 24 dp circle is the indicator itself and the theme spaces add outside
    // it.
    CircularProgressIndicator(
        modifier = modifier
            .padding(
                top = CircuitUi.Spaces.kilo,
                end = CircuitUi.Spaces.mega,
                bottom = CircuitUi.Spaces.kilo,
            )
            .size(24.dp),
        strokeWidth = 3.dp,
        color = CircuitUi.Colors.Foregrounds.accent,
        trackColor = Color.Transparent,
        strokeCap = StrokeCap.Round,
    )
}

@Preview
@Composable
private fun SumUpListItemTrailingSpinnerPreview() {
    OneDesignLanguageTheme {
        SumUpTrailingScopeInstance.SumUpListItemTrailingSpinner()
    }
}
