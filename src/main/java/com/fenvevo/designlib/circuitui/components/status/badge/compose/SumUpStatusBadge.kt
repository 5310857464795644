/*
 * Renders an integer as a pill-shaped status badge whose colors come from a SumUpStatusBadgeStyle.
 * The style's attribute IDs are turned into colors through colorFromAttr, and a null fill or
 * border attribute gives an empty Modifier, so that layer is skipped. Fill, border, sizing and
 * padding are chained onto the caller's modifier. The brand refresh check chooses the text
 * composable and its size and weight. A preview renders every style entry.
 */
package com.fenvevo.designlib.circuitui.components.status.badge.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import androidx.compose.ui.unit.dp

import com.fenvevo.designlib.circuitui.components.status.badge.SumUpStatusBadgeStyle
import com.fenvevo.designlib.circuitui.components.text.compose.SumUpBodyText
import com.fenvevo.designlib.circuitui.components.text.compose.SumUpCompactText
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextWeight
import com.fenvevo.designlib.circuitui.compose.util.colorFromAttr
import com.fenvevo.designlib.circuitui.utils.isBrandRefreshThemeApplied

/**
 * A badge is a text label that can be used as a status indicator.
 *
 * @param value numeric value to display
 * @param modifier [Modifier] to change badge appearance
 * @param style [SumUpStatusBadgeStyle] that defines colors
 * @see SumUpStatusBadgeStyle
 */
@Composable
public fun SumUpStatusBadge(
    value: Int,
    modifier: Modifier = Modifier,
    style: SumUpStatusBadgeStyle = SumUpStatusBadgeStyle.Neutral,
) {
    // getBackgroundColorAttr needs a Context to decide between the classic and brand refresh fill
    // attributes.
    val context = LocalContext.current
    // RoundedCornerShape(50) rounds each corner by 50 percent of the shorter side, which gives
    // fully round ends. SpecialOutline yields null here and falls back to an empty Modifier.
    val backgroundModifier = style.getBackgroundColorAttr(context)
        ?.let { Modifier.background(colorFromAttr(it), RoundedCornerShape(50)) } ?: Modifier
    // Only the outline styles carry a border attribute. The border uses the same 50 percent shape,
    // so it follows the edge of the fill.
    val borderModifier = style.borderColor?.let {
        Modifier.border(CircuitUi.BorderWidth.mega, colorFromAttr(it), RoundedCornerShape(50))
    } ?: Modifier

    // Background and border come before padding, so they cover the padded area and the text sits
    // inset inside them. The caller's modifier goes first and applies outside the badge's own
    // layers. defaultMinSize keeps short values such as 5 at least 24dp wide.
    val commonModifier = modifier
        .then(backgroundModifier)
        .then(borderModifier)
        .wrapContentHeight()
        .defaultMinSize(minWidth = 24.dp)
        .padding(
            horizontal = CircuitUi.Spaces.bit,
            vertical = 2.dp,
        )

    // The number is shown as it is, with no cap or grouping: -3 renders as "-3" and 1200 as
    // "1200".
    val text = value.toString()
    // The content color has no brand refresh variant; only the fill changes with the theme.
    val contentColor = colorFromAttr(style.contentColor)

    // Under brand refresh the text is compact, small and regular; otherwise it is body, small and
    // semibold. Both branches get the same modifier, color and centered alignment.
    if (isBrandRefreshThemeApplied()) {
        SumUpCompactText(
            text = text,
            modifier = commonModifier,
            color = contentColor,
            size = SumUpTextSize.Compact.S,
            weight = SumUpTextWeight.Compact.Regular,
            textAlign = TextAlign.Center,
        )
    } else {
        SumUpBodyText(
            text = text,
            modifier = commonModifier,
            color = contentColor,
            size = SumUpTextSize.Body.S,
            weight = SumUpTextWeight.Body.Semibold,
            textAlign = TextAlign.Center,
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun SumUpStatusBadgePreview(
    @PreviewParameter(provider = StatusBadgeStylePreviewParameterProvider::class)
    style: SumUpStatusBadgeStyle,
) {
    OneDesignLanguageTheme {
        SumUpStatusBadge(
            value = 1,
            style = style,
        )
    }
}

private class StatusBadgeStylePreviewParameterProvider : PreviewParameterProvider<SumUpStatusBadgeStyle> {
    /**
     * entries yields the constants in declaration order, so any style added to the enum also
     * appears in the preview.
     */
    override val values = SumUpStatusBadgeStyle.entries.asSequence()
}
