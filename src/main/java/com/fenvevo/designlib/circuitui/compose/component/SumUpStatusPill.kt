/*
 * Draws a status label as a fully rounded pill whose colors come from theme attributes named by a
 * SumUpStatusStyle. The theme check picks one of two text components, each with its own size and
 * weight family and its own pair of style color attributes. colorFromAttr turns those attributes
 * into Compose colors. A private preview draws one pill for each style.
 */
package com.fenvevo.designlib.circuitui.compose.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.PreviewParameter

import com.fenvevo.designlib.circuitui.components.text.compose.SumUpBodyText
import com.fenvevo.designlib.circuitui.components.text.compose.SumUpCompactText
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.theme.OneDesignLanguageTheme
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextWeight
import com.fenvevo.designlib.circuitui.compose.util.colorFromAttr
import com.fenvevo.designlib.circuitui.models.SumUpStatusStyle
import com.fenvevo.designlib.circuitui.utils.isBrandRefreshThemeApplied

@Deprecated(
    message = "Please replace the current component with a new `SumUpStatusPill`.",
    replaceWith = ReplaceWith(
        expression = "SumUpStatusPill(text = text, modifier = modifier, style =)",
        "com.fenvevo.designlib.circuitui.components.status.pill.compose.SumUpStatusPill",
    ),
)
@Composable
public fun SumUpStatusPill(
    text: String,
    modifier: Modifier = Modifier,
    style: SumUpStatusStyle = SumUpStatusStyle.Neutral,
) {
    // This is checked on every composition. The two branches share the same modifier chain and
    // differ only in the text component, the typography tokens and which of the style's background
    // and content attributes are read.
    if (isBrandRefreshThemeApplied()) {
        // The caller's modifier comes first, then the background, then min height and padding, so
        // the pill color also fills the horizontal padding. A 50 percent corner radius rounds both
        // ends into half circles. The minimum height is giga, and wrapContentHeight centers the
        // text vertically when it is shorter than that.
        SumUpCompactText(
            text = text,
            modifier = modifier
                .background(
                    color = colorFromAttr(style.brandRefreshPillBackgroundColor),
                    shape = RoundedCornerShape(percent = 50),
                )
                .defaultMinSize(
                    minHeight = CircuitUi.Spaces.giga,
                )
                .wrapContentHeight(Alignment.CenterVertically)
                .padding(horizontal = CircuitUi.Spaces.byte),
            color = colorFromAttr(style.brandRefreshPillContentColor),
            size = SumUpTextSize.Compact.S,
            weight = SumUpTextWeight.Compact.Semibold,
            textAlign = TextAlign.Center,
        )
    } else {
        // This branch uses the pillBackgroundColor and pillContentColor attributes with the Body
        // text tokens in place of the Compact ones.
        SumUpBodyText(
            text = text,
            modifier = modifier
                .background(
                    color = colorFromAttr(style.pillBackgroundColor),
                    shape = RoundedCornerShape(percent = 50),
                )
                .defaultMinSize(
                    minHeight = CircuitUi.Spaces.giga,
                )
                .wrapContentHeight(Alignment.CenterVertically)
                .padding(horizontal = CircuitUi.Spaces.byte),
            color = colorFromAttr(style.pillContentColor),
            size = SumUpTextSize.Body.S,
            weight = SumUpTextWeight.Body.Semibold,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * The parameter provider feeds each style in turn, so one preview is rendered per style, labelled
 * with the style's name.
 */
@Composable
@DefaultPreviews
private fun Preview(@PreviewParameter(StylePreviewParameterProvider::class) style: SumUpStatusStyle) =
    OneDesignLanguageTheme {
        SumUpStatusPill(
            text = style.name,
            style = style,
        )
    }
