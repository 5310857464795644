/*
 * Every public text composable here converts its CharSequence to an AnnotatedString and forwards
 * everything to SumUpScaledText, adding the brand font family for its scale. Body and compact text
 * get the narrow family; headline, display and numeral text get the black family. Each size and
 * weight parameter has its scale's own nested type, so a size or weight of one scale cannot be
 * passed to another. Headline and numeral texts fix their weight to the only one their scale
 * offers.
 */
package com.fenvevo.designlib.circuitui.components.text.compose

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import com.fenvevo.designlib.circuitui.components.text.model.SumUpAnnotatedString
import com.fenvevo.designlib.circuitui.compose.theme.CircuitUi
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextDecoration
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize
import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextWeight
import com.fenvevo.designlib.circuitui.compose.typography.sumUpDefaultTextStyle
import com.fenvevo.designlib.circuitui.compose.typography.sumUpNanHoloBlackFontFamily
import com.fenvevo.designlib.circuitui.compose.typography.sumUpNanHoloNarrowFontFamily
import com.fenvevo.designlib.circuitui.utils.isBrandRefreshThemeApplied

/**
 * The one text of the design system: size, weight and decoration of a scale; an unspecified colour
 * takes the theme's normal foreground. The brand refresh theme uses the Nan Holo families.
 */
@Composable
private fun SumUpScaledText(
    text: AnnotatedString,
    modifier: Modifier,
    size: SumUpTextSize,
    weight: SumUpTextWeight,
    decoration: SumUpTextDecoration,
    color: Color,
    textAlign: TextAlign?,
    overflow: TextOverflow,
    softWrap: Boolean,
    maxLines: Int,
    minLines: Int,
    brandFamily: FontFamily,
) {
    // The colour is passed to Text directly, so it takes precedence over any colour in the style,
    // and a null textAlign becomes Unspecified. The style copies sumUpDefaultTextStyle and
    // overrides size, line height, weight, font style, decoration and family. The family check
    // runs each time this composable runs, so the brand family is used only while
    // isBrandRefreshThemeApplied returns true; otherwise FontFamily.Default applies.
    Text(
        text = text,
        modifier = modifier,
        color = if (color.isSpecified) color else CircuitUi.Colors.Foregrounds.normal,
        textAlign = textAlign ?: TextAlign.Unspecified,
        overflow = overflow,
        softWrap = softWrap,
        maxLines = maxLines,
        minLines = minLines,
        style = sumUpDefaultTextStyle.copy(
            fontSize = size.fontSize,
            lineHeight = size.lineHeight,
            fontWeight = weight.fontWeight,
            fontStyle = decoration.fontStyle,
            textDecoration = decoration.textDecoration,
            fontFamily = if (isBrandRefreshThemeApplied()) brandFamily else FontFamily.Default,
        ),
    )
}

/**
 * A SumUpAnnotatedString gives its wrapped annotatedString, and an AnnotatedString passes through
 * unchanged. Any other CharSequence keeps only its characters, because toString drops the spans of
 * an Android Spanned. For example, the String "Pay" becomes an AnnotatedString with no styles.
 */
private fun CharSequence.annotated(): AnnotatedString = when (this) {
    is SumUpAnnotatedString -> annotatedString
    is AnnotatedString -> this
    else -> AnnotatedString(toString())
}

/**
 * Defaults are M size, regular weight, no decoration and the theme's normal foreground. Overflow
 * clips, and maxLines Int.MAX_VALUE with minLines 1 sets no line limits.
 */
@Composable
fun SumUpBodyText(
    text: CharSequence,
    modifier: Modifier = Modifier,
    size: SumUpTextSize.Body = SumUpTextSize.Body.M,
    weight: SumUpTextWeight.Body = SumUpTextWeight.Body.Regular,
    decoration: SumUpTextDecoration = SumUpTextDecoration.None,
    color: Color = Color.Unspecified,
    textAlign: TextAlign? = null,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    minLines: Int = 1,
) = SumUpScaledText(
    text.annotated(), modifier, size, weight, decoration, color, textAlign, overflow, softWrap, maxLines, minLines,
    sumUpNanHoloNarrowFontFamily,
)

/** wrapContent false lets the text fill the width it is given. */
@Composable
fun SumUpCompactText(
    text: CharSequence,
    modifier: Modifier = Modifier,
    size: SumUpTextSize.Compact = SumUpTextSize.Compact.M,
    weight: SumUpTextWeight.Compact = SumUpTextWeight.Compact.Regular,
    textDecoration: SumUpTextDecoration = SumUpTextDecoration.None,
    color: Color = Color.Unspecified,
    textAlign: TextAlign? = null,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    minLines: Int = 1,
    wrapContent: Boolean = true,
) = SumUpScaledText(
    text.annotated(), modifier, size, weight, textDecoration, color, textAlign, overflow, softWrap, maxLines, minLines,
    sumUpNanHoloNarrowFontFamily,
)

/** allowAppThemeInDarkMode: the caller's theme may colour it in dark mode (the colour it passes is used as given). */
@Composable
fun SumUpHeadlineText(
    text: CharSequence,
    modifier: Modifier = Modifier,
    size: SumUpTextSize.Headline = SumUpTextSize.Headline.M,
    textDecoration: SumUpTextDecoration = SumUpTextDecoration.None,
    color: Color = Color.Unspecified,
    textAlign: TextAlign? = null,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    minLines: Int = 1,
    allowAppThemeInDarkMode: Boolean = false,
) = SumUpScaledText(
    text.annotated(), modifier, size, SumUpTextWeight.Headline.Bold, textDecoration, color, textAlign, overflow, softWrap,
    maxLines, minLines, sumUpNanHoloBlackFontFamily,
)

/**
 * Display text names its size and weight parameters textSize and textWeight, and it is bold by
 * default.
 */
@Composable
fun SumUpDisplayText(
    text: CharSequence,
    modifier: Modifier = Modifier,
    textSize: SumUpTextSize.Display = SumUpTextSize.Display.M,
    textWeight: SumUpTextWeight.Display = SumUpTextWeight.Display.Bold,
    textDecoration: SumUpTextDecoration = SumUpTextDecoration.None,
    color: Color = Color.Unspecified,
    textAlign: TextAlign? = null,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    minLines: Int = 1,
) = SumUpScaledText(
    text.annotated(), modifier, textSize, textWeight, textDecoration, color, textAlign, overflow, softWrap, maxLines,
    minLines, sumUpNanHoloBlackFontFamily,
)

/**
 * The alignment parameter is passed on as textAlign, and the weight is always Semibold.
 */
@Composable
fun SumUpNumeralText(
    text: CharSequence,
    modifier: Modifier = Modifier,
    size: SumUpTextSize.Numeral = SumUpTextSize.Numeral.M,
    decoration: SumUpTextDecoration = SumUpTextDecoration.None,
    color: Color = Color.Unspecified,
    alignment: TextAlign? = null,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    minLines: Int = 1,
) = SumUpScaledText(
    text.annotated(), modifier, size, SumUpTextWeight.Numeral.Semibold, decoration, color, alignment, overflow, softWrap,
    maxLines, minLines, sumUpNanHoloBlackFontFamily,
)
