/*
 * Draws a status pill. It resolves a background and a text colour from either the style's default
 * or its brand-refresh attribute ids, paints a fully rounded background, pads it, and passes the
 * text to a helper that picks a text family using the same theme check. A preview renders one pill
 * for each style, labelled with the style's name.
 */
package com.fenvevo.designlib.circuitui.components.status.pill.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import androidx.compose.ui.unit.dp
import com.fenvevo.designlib.circuitui.components.status.pill.SumUpStatusPillStyle
import com.fenvevo.designlib.circuitui.components.text.compose.SumUpBodyText
import com.fenvevo.designlib.circuitui.components.text.compose.SumUpCompactText
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextWeight
import com.fenvevo.designlib.circuitui.compose.util.colorFromAttr
import com.fenvevo.designlib.circuitui.utils.isBrandRefreshThemeApplied

@Composable
fun SumUpStatusPill(
    text: String,
    modifier: Modifier = Modifier,
    style: SumUpStatusPillStyle = SumUpStatusPillStyle.Neutral,
) {
    // The theme check here takes no Context. colorFromAttr turns the chosen attribute id into a
    // Compose Color.
    val backgroundColor = if (isBrandRefreshThemeApplied()) {
        colorFromAttr(
            attr = style.brandRefreshBackgroundColor,
        )
    } else {
        colorFromAttr(
            attr = style.backgroundColor,
        )
    }

    val contentColor = if (isBrandRefreshThemeApplied()) {
        colorFromAttr(
            attr = style.brandRefreshContentColor
        )
    } else {
        colorFromAttr(
            attr = style.contentColor
        )
    }

    // The caller's modifier comes first, so its size or padding lands outside the painted area.
    // Because background precedes padding, the padding is filled too. RoundedCornerShape(50) means
    // 50 percent corners, which gives semicircular ends at any height. The padding is Spaces.byte
    // horizontally and 2.dp vertically.
    val pillModifier = modifier
        .background(
            color = backgroundColor,
            shape = RoundedCornerShape(50),
        )
        .wrapContentHeight(align = Alignment.CenterVertically)
        .padding(CircuitUi.Spaces.byte, 2.dp)

    StatusPillText(text, pillModifier, contentColor)
}

@Composable
private fun StatusPillText(text: String, modifier: Modifier, color: Color) {
    // Brand refresh uses Compact size S, and the default theme uses Body size S. Both are semibold
    // and centred, so only the type scale differs.
    if (isBrandRefreshThemeApplied()) {
        SumUpCompactText(
            text,
            modifier,
            color = color,
            size = SumUpTextSize.Compact.S,
            weight = SumUpTextWeight.Compact.Semibold,
            textAlign = TextAlign.Center
        )
    } else {
        SumUpBodyText(
            text,
            modifier,
            color = color,
            size = SumUpTextSize.Body.S,
            weight = SumUpTextWeight.Body.Semibold,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Compose tooling calls this once for each value from the provider. The label is the enum name,
 * for example "Alert".
 */
@Preview
@Composable
private fun SumUpStatusPillPreview(
    @PreviewParameter(
        provider = StatusPillStylePreviewParameterProvider::class
    ) style: SumUpStatusPillStyle,
) {
    OneDesignLanguageTheme {
        SumUpStatusPill(
            text = style.name,
            style = style,
        )
    }
}

/**
 * entries.asSequence() yields all six styles in declaration order.
 */
private class StatusPillStylePreviewParameterProvider : PreviewParameterProvider<SumUpStatusPillStyle> {
    override val values = SumUpStatusPillStyle.entries.asSequence()
}
