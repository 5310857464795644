package com.fenvevo.designlib.circuitui.components.listitem.compose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.fenvevo.designlib.circuitui.components.text.compose.SumUpCompactText
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize

/**
 * Sets a list item's small text message shown below the card
 *
 * @param text footer's text that appears below the card
 * @param modifier Modifier to apply to the footer.
 **/
@Composable
fun SumUpListItemFooter(text: String, modifier: Modifier = Modifier) {
    // The footer fills the width, with equal mega start and end insets, a byte gap on top and no
    // bottom padding. The caller's modifier comes first, so its padding sits outside these insets.
    SumUpCompactText(
        text = text,
        modifier = modifier
            .fillMaxWidth()
            .padding(
                start = CircuitUi.Spaces.mega,
                top = CircuitUi.Spaces.byte,
                end = CircuitUi.Spaces.mega,
            ),
        color = CircuitUi.Colors.Foregrounds.normal,
        size = SumUpTextSize.Compact.S,
    )
}

/**
 * Renders a sample footer inside OneDesignLanguageTheme.
 */
@Composable
fun SumUpListItemFooterPreview() = OneDesignLanguageTheme {
    SumUpListItemFooter(text = "This is an example text of a footer section")
}
