/*
 * Sets up the text styling building blocks: a base TextStyle and three FontFamily values that map
 * requested font weights to bundled font resources. The Roboto Flex family builds six Font entries
 * from one variable font resource. They pair the three weights in SumUpFontConfig.Weight (375,
 * 550, 650) with normal and italic styles. Every entry carries the same width, grade and
 * parametric axis values from SumUpFontConfig, and differs only in its weight axis and, for
 * italics, an added slant of -10. The two NanHolo families instead bind static font files to
 * weight values, so Compose's weight matching selects the file.
 */
package com.fenvevo.designlib.circuitui.compose.typography

import androidx.compose.ui.text.ExperimentalTextApi
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle

import com.fenvevo.designlib.circuitui.R

/**
 * Setting includeFontPadding to false drops the extra space Android adds above and below text from
 * the font's metrics, so measured height follows the line height instead. The LineHeightStyle only
 * takes effect when a lineHeight is set on the style. Center alignment splits any spare line
 * height evenly above and below the glyphs. Trim.None keeps that spare space on the first and last
 * lines too, so a single-line label is as tall as its lineHeight.
 */
val sumUpDefaultTextStyle = TextStyle(
    platformStyle = PlatformTextStyle(includeFontPadding = false),
    lineHeightStyle = LineHeightStyle(alignment = LineHeightStyle.Alignment.Center, trim = LineHeightStyle.Trim.None),
)

// Roboto Flex variable font, tuned through its variation axes
@ExperimentalTextApi
val SumUpRobotoFontFamily = FontFamily(
    Font(
        resId = R.font.roboto_flex,
        weight = FontWeight(SumUpFontConfig.Weight.Regular.value),
        style = FontStyle.Normal,
        variationSettings = FontVariation.Settings(
            FontVariation.width(SumUpFontConfig.WIDTH),
            FontVariation.grade(SumUpFontConfig.GRADE),
            FontVariation.weight(SumUpFontConfig.Weight.Regular.value),
            FontVariation.Setting(name = "xopq", value = SumUpFontConfig.XOPQ),
            FontVariation.Setting(name = "yopq", value = SumUpFontConfig.YOPQ),
            FontVariation.Setting(name = "xtra", value = SumUpFontConfig.XTRA),
            FontVariation.Setting(name = "ytuc", value = SumUpFontConfig.YTUC),
            FontVariation.Setting(name = "ytlc", value = SumUpFontConfig.YTLC),
            FontVariation.Setting(name = "ytas", value = SumUpFontConfig.YTAS),
            FontVariation.Setting(name = "ytde", value = SumUpFontConfig.YTDE),
            FontVariation.Setting(name = "ytfi", value = SumUpFontConfig.YTFI),
        ),
    ),
    Font(
        resId = R.font.roboto_flex,
        weight = FontWeight(SumUpFontConfig.Weight.Regular.value),
        style = FontStyle.Italic,
        variationSettings = FontVariation.Settings(
            FontVariation.width(SumUpFontConfig.WIDTH),
            FontVariation.grade(SumUpFontConfig.GRADE),
            FontVariation.slant(SumUpFontConfig.SLANT),
            FontVariation.weight(SumUpFontConfig.Weight.Regular.value),
            FontVariation.Setting(name = "xopq", value = SumUpFontConfig.XOPQ),
            FontVariation.Setting(name = "yopq", value = SumUpFontConfig.YOPQ),
            FontVariation.Setting(name = "xtra", value = SumUpFontConfig.XTRA),
            FontVariation.Setting(name = "ytuc", value = SumUpFontConfig.YTUC),
            FontVariation.Setting(name = "ytlc", value = SumUpFontConfig.YTLC),
            FontVariation.Setting(name = "ytas", value = SumUpFontConfig.YTAS),
            FontVariation.Setting(name = "ytde", value = SumUpFontConfig.YTDE),
            FontVariation.Setting(name = "ytfi", value = SumUpFontConfig.YTFI),
        ),
    ),
    Font(
        resId = R.font.roboto_flex,
        weight = FontWeight(SumUpFontConfig.Weight.Semibold.value),
        style = FontStyle.Normal,
        variationSettings = FontVariation.Settings(
            FontVariation.width(SumUpFontConfig.WIDTH),
            FontVariation.grade(SumUpFontConfig.GRADE),
            FontVariation.weight(SumUpFontConfig.Weight.Semibold.value),
            FontVariation.Setting(name = "xopq", value = SumUpFontConfig.XOPQ),
            FontVariation.Setting(name = "yopq", value = SumUpFontConfig.YOPQ),
            FontVariation.Setting(name = "xtra", value = SumUpFontConfig.XTRA),
            FontVariation.Setting(name = "ytuc", value = SumUpFontConfig.YTUC),
            FontVariation.Setting(name = "ytlc", value = SumUpFontConfig.YTLC),
            FontVariation.Setting(name = "ytas", value = SumUpFontConfig.YTAS),
            FontVariation.Setting(name = "ytde", value = SumUpFontConfig.YTDE),
            FontVariation.Setting(name = "ytfi", value = SumUpFontConfig.YTFI),
        ),
    ),
    Font(
        resId = R.font.roboto_flex,
        weight = FontWeight(SumUpFontConfig.Weight.Semibold.value),
        style = FontStyle.Italic,
        variationSettings = FontVariation.Settings(
            FontVariation.width(SumUpFontConfig.WIDTH),
            FontVariation.grade(SumUpFontConfig.GRADE),
            FontVariation.slant(SumUpFontConfig.SLANT),
            FontVariation.weight(SumUpFontConfig.Weight.Semibold.value),
            FontVariation.Setting(name = "xopq", value = SumUpFontConfig.XOPQ),
            FontVariation.Setting(name = "yopq", value = SumUpFontConfig.YOPQ),
            FontVariation.Setting(name = "xtra", value = SumUpFontConfig.XTRA),
            FontVariation.Setting(name = "ytuc", value = SumUpFontConfig.YTUC),
            FontVariation.Setting(name = "ytlc", value = SumUpFontConfig.YTLC),
            FontVariation.Setting(name = "ytas", value = SumUpFontConfig.YTAS),
            FontVariation.Setting(name = "ytde", value = SumUpFontConfig.YTDE),
            FontVariation.Setting(name = "ytfi", value = SumUpFontConfig.YTFI),
        ),
    ),
    Font(
        resId = R.font.roboto_flex,
        weight = FontWeight(SumUpFontConfig.Weight.Bold.value),
        style = FontStyle.Normal,
        variationSettings = FontVariation.Settings(
            FontVariation.width(SumUpFontConfig.WIDTH),
            FontVariation.grade(SumUpFontConfig.GRADE),
            FontVariation.weight(SumUpFontConfig.Weight.Bold.value),
            FontVariation.Setting(name = "xopq", value = SumUpFontConfig.XOPQ),
            FontVariation.Setting(name = "yopq", value = SumUpFontConfig.YOPQ),
            FontVariation.Setting(name = "xtra", value = SumUpFontConfig.XTRA),
            FontVariation.Setting(name = "ytuc", value = SumUpFontConfig.YTUC),
            FontVariation.Setting(name = "ytlc", value = SumUpFontConfig.YTLC),
            FontVariation.Setting(name = "ytas", value = SumUpFontConfig.YTAS),
            FontVariation.Setting(name = "ytde", value = SumUpFontConfig.YTDE),
            FontVariation.Setting(name = "ytfi", value = SumUpFontConfig.YTFI),
        ),
    ),
    Font(
        resId = R.font.roboto_flex,
        weight = FontWeight(SumUpFontConfig.Weight.Bold.value),
        style = FontStyle.Italic,
        variationSettings = FontVariation.Settings(
            FontVariation.width(SumUpFontConfig.WIDTH),
            FontVariation.grade(SumUpFontConfig.GRADE),
            FontVariation.slant(SumUpFontConfig.SLANT),
            FontVariation.weight(SumUpFontConfig.Weight.Bold.value),
            FontVariation.Setting(name = "xopq", value = SumUpFontConfig.XOPQ),
            FontVariation.Setting(name = "yopq", value = SumUpFontConfig.YOPQ),
            FontVariation.Setting(name = "xtra", value = SumUpFontConfig.XTRA),
            FontVariation.Setting(name = "ytuc", value = SumUpFontConfig.YTUC),
            FontVariation.Setting(name = "ytlc", value = SumUpFontConfig.YTLC),
            FontVariation.Setting(name = "ytas", value = SumUpFontConfig.YTAS),
            FontVariation.Setting(name = "ytde", value = SumUpFontConfig.YTDE),
            FontVariation.Setting(name = "ytfi", value = SumUpFontConfig.YTFI),
        ),
    ),
)

/**
 * All five entries point at the same nan_holo_black file, registered at 650 (SumUpFontConfig
 * Bold), 500, 700, 800 and 900. Whichever entry Compose matches, the glyphs come from this one
 * file; the weight declared on each entry only decides which entry wins the match. For example, a
 * request for FontWeight(650) matches the first entry exactly. A request for FontWeight.Bold
 * matches the 700 entry. Adding an entry with another file would change which weights use it, so
 * keep the list in step with the weights callers request.
 */
val sumUpNanHoloBlackFontFamily = FontFamily(
    Font(
        resId = R.font.nan_holo_black,
        weight = FontWeight(SumUpFontConfig.Weight.Bold.value),
    ),
    Font(
        resId = R.font.nan_holo_black,
        weight = FontWeight.Medium,
    ),
    Font(
        resId = R.font.nan_holo_black,
        weight = FontWeight.Bold,
    ),
    Font(
        resId = R.font.nan_holo_black,
        weight = FontWeight.ExtraBold,
    ),
    Font(
        resId = R.font.nan_holo_black,
        weight = FontWeight.Black,
    ),
)

/**
 * Three files cover the narrow family, grouped by weight. nan_holo_narrow_regular serves 375
 * (SumUpFontConfig Regular), 300 and 400. nan_holo_narrow_medium serves 550 (Semibold), 500 and
 * 600. nan_holo_narrow_bold serves 650 (Bold), 700, 800 and 900. Listing both the SumUpFontConfig
 * weights and the standard FontWeight constants lets either kind of request hit an exact entry.
 * For example, FontWeight(SumUpFontConfig.Weight.Semibold.value) is 550, which matches the fourth
 * entry and loads the medium file. FontWeight.SemiBold is 600, which loads the same file through
 * the sixth entry. A weight with no entry, such as 450, falls back to the nearest declared weight
 * under Compose's matching rules.
 */
val sumUpNanHoloNarrowFontFamily = FontFamily(
    Font(
        resId = R.font.nan_holo_narrow_regular,
        weight = FontWeight(SumUpFontConfig.Weight.Regular.value),
    ),
    Font(
        resId = R.font.nan_holo_narrow_regular,
        weight = FontWeight.Light,
    ),
    Font(
        resId = R.font.nan_holo_narrow_regular,
        weight = FontWeight.Normal,
    ),
    Font(
        resId = R.font.nan_holo_narrow_medium,
        weight = FontWeight(SumUpFontConfig.Weight.Semibold.value),
    ),
    Font(
        resId = R.font.nan_holo_narrow_medium,
        weight = FontWeight.Medium,
    ),
    Font(
        resId = R.font.nan_holo_narrow_medium,
        weight = FontWeight.SemiBold,
    ),
    Font(
        resId = R.font.nan_holo_narrow_bold,
        weight = FontWeight(SumUpFontConfig.Weight.Bold.value),
    ),
    Font(
        resId = R.font.nan_holo_narrow_bold,
        weight = FontWeight.Bold,
    ),
    Font(
        resId = R.font.nan_holo_narrow_bold,
        weight = FontWeight.ExtraBold,
    ),
    Font(
        resId = R.font.nan_holo_narrow_bold,
        weight = FontWeight.Black,
    ),
)
