/*
 * Draws a status dot as an empty rounded box whose fill, and ring if the style has one, come from
 * a SumUpStatusDotStyle's attributes. The fill attribute is chosen through the current context.
 * The preview renders one dot for each style entry.
 */
package com.fenvevo.designlib.circuitui.components.status.dot.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import androidx.compose.ui.unit.dp
import com.fenvevo.designlib.circuitui.components.status.dot.SumUpStatusDotStyle
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme
import com.fenvevo.designlib.circuitui.compose.util.colorFromAttr

@Composable
public fun SumUpStatusDot(
    modifier: Modifier = Modifier,
    style: SumUpStatusDotStyle = SumUpStatusDotStyle.Neutral,
) {
    // Only Outline styles get a border. For the others the chain adds nothing, so the fill reaches
    // the box's edge.
    val borderModifier = if (style.borderColor == null) {
        Modifier
    } else {
        // The 2.dp padding comes after the border, so the fill applied later is inset, leaving a
        // gap between ring and fill. RoundedCornerShape(50) rounds the corners by half the size,
        // which turns a square box into a circle.
        Modifier
            .border(
                width = CircuitUi.BorderWidth.mega,
                color = colorFromAttr(style.borderColor),
                shape = RoundedCornerShape(50),
            )
            .padding(2.dp)
    }
    val context = LocalContext.current

    // The Box has no content, so its size comes only from the caller's modifier, which is applied
    // first. With 24.dp, an outlined dot's ring sits at the 24.dp edge and the fill covers the
    // 20.dp inside the padding.
    Box(
        modifier = modifier
            .then(borderModifier)
            .background(
                color = colorFromAttr(style.getBackgroundColorAttr(context)),
                shape = RoundedCornerShape(50),
            ),
    )
}

@Preview
@Composable
private fun SumUpStatusDotPreview(
    @PreviewParameter(StatusDotStylePreviewParameterProvider::class)
    style: SumUpStatusDotStyle,
) {
    OneDesignLanguageTheme {
        SumUpStatusDot(
            modifier = Modifier.size(24.dp),
            style = style,
        )
    }
}

private class StatusDotStylePreviewParameterProvider : PreviewParameterProvider<SumUpStatusDotStyle> {
    /**
     * One preview is rendered for each style entry, in declaration order.
     */
    override val values = SumUpStatusDotStyle.entries.asSequence()
}
