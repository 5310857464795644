/*
 * Renders a header bar button whose content is small semibold body text. Click, enabled, progress
 * and colour settings pass unchanged to SumUpHeaderBarButton, and three private samples show its
 * enabled, disabled and in-progress states.
 */
package com.fenvevo.designlib.circuitui.components.headerbar.compose.button

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.fenvevo.designlib.circuitui.components.text.compose.SumUpBodyText
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextWeight

/**
 * The default interaction source is created inside remember, so one instance lasts across
 * recompositions unless the caller passes its own.
 */
@Composable
fun SumUpHeaderBarTextButton(
    onClick: () -> Unit,
    text: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    showProgressIndicator: Boolean = false,
    colors: SumUpHeaderBarButtonColors = SumUpHeaderBarButtonDefaults.headerBarButtonColors(),
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
) {
    SumUpHeaderBarButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        showProgressIndicator = showProgressIndicator,
        colors = colors,
        interactionSource = interactionSource,
    ) {
        // The text is inset by the kilo space left and right and by the bit space above and below,
        // inside whatever layout SumUpHeaderBarButton gives its content.
        SumUpBodyText(
            text = text,
            modifier = Modifier.padding(
                horizontal = CircuitUi.Spaces.kilo,
                vertical = CircuitUi.Spaces.bit
            ),
            size = SumUpTextSize.Body.S,
            weight = SumUpTextWeight.Body.Semibold,
        )
    }
}

@Composable
private fun SumUpHeaderBarTextButtonEnabledSample() {
    SumUpHeaderBarTextButton(
        onClick = {},
        text = "Text",
        enabled = true,
    )
}

@Composable
private fun SumUpHeaderBarTextButtonDisabledSample() {
    SumUpHeaderBarTextButton(
        onClick = {},
        text = "Text",
        enabled = false,
    )
}

/**
 * Enabled stays true while the progress indicator is requested, so how the two combine is left to
 * SumUpHeaderBarButton.
 */
@Composable
private fun SumUpHeaderBarTextButtonInProgressSample() {
    SumUpHeaderBarTextButton(
        onClick = {},
        text = "Text",
        enabled = true,
        showProgressIndicator = true,
    )
}
