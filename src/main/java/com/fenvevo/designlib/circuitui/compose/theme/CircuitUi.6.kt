package com.fenvevo.designlib.circuitui.compose.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.compose.typography.sumUpNanHoloBlackFontFamily
import com.fenvevo.designlib.circuitui.compose.typography.sumUpNanHoloNarrowFontFamily
import com.fenvevo.designlib.circuitui.compose.util.dimensionFromAttr
import com.fenvevo.designlib.circuitui.utils.isBrandRefreshThemeApplied

object CircuitUi {
    object CornerRadius {
        /**
         * These getters are composable because they read theme attributes, so they can only be
         * called during composition.
         */
        val bit: Float
            @Composable
            get() = dimensionFromAttr(R.attr.circuitUi_tokens_corner_radius_Bit)

        val byte: Float
            @Composable
            get() = dimensionFromAttr(R.attr.circuitUi_tokens_corner_radius_Byte)

        val kilo: Float
            @Composable
            get() = dimensionFromAttr(R.attr.circuitUi_tokens_corner_radius_Kilo)

        val mega: Float
            @Composable
            get() = dimensionFromAttr(R.attr.circuitUi_tokens_corner_radius_Mega)

        val giga: Float
            @Composable
            get() = dimensionFromAttr(R.attr.circuitUi_tokens_corner_radius_Giga)
    }

    object Shapes {
        val extraSmall = RoundedCornerShape(16.dp)
        val small = RoundedCornerShape(8.dp)
        val medium = RoundedCornerShape(16.dp)
        val large = RoundedCornerShape(16.dp)
        val extraLarge = RoundedCornerShape(16.dp)

        /**
         * Both aliases point at small (8 dp), so editing small changes cards and chips as well.
         */
        val cardShape = small
        val chipShape = small
    }

    /**
     * The steps are uneven. They go 4 dp up to 16 dp in 4 dp steps, then 24 dp up to 64 dp in 8 dp
     * steps.
     */
    object Spaces {
        val bit = 4.dp
        val byte = 8.dp
        val kilo = 12.dp
        val mega = 16.dp
        val giga = 24.dp
        val tera = 32.dp
        val peta = 40.dp
        val exa = 48.dp
        val zetta = 56.dp
        val yotta = 64.dp
    }

    object Typography {
        /**
         * Read on every access, so the theme check runs per composition. The refreshed style fixes
         * a 20 sp line height and drops font padding. The older one sets no line height and keeps
         * font padding.
         */
        private val defaultText: TextStyle
            @Composable
            get() =
                if (isBrandRefreshThemeApplied()) {
                    TextStyle(
                        color = Colors.Foregrounds.normal,
                        fontSize = 15.sp,
                        lineHeight = 20.sp,
                        letterSpacing = 0.sp,
                        fontFamily = sumUpNanHoloNarrowFontFamily,
                        platformStyle = PlatformTextStyle(includeFontPadding = false),
                    )
                } else {
                    TextStyle(
                        color = Colors.Foregrounds.normal,
                        fontFamily = FontFamily.Default,
                        fontSize = 14.sp,
                        platformStyle = PlatformTextStyle(includeFontPadding = true),
                    )
                }

        /**
         * Inherits the theme's family, size and padding from defaultText. Each headline overrides
         * size and line height.
         */
        private val headline: TextStyle
            @Composable
            get() = defaultText.copy(
                fontWeight = FontWeight.Bold,
            )

        val headline1: TextStyle
            @Composable
            get() = if (isBrandRefreshThemeApplied()) {
                // Only refreshed headline1 switches to the black family. Every other headline
                // keeps the narrow family from defaultText.
                headline.copy(
                    fontFamily = sumUpNanHoloBlackFontFamily,
                    fontSize = 32.sp,
                    lineHeight = 34.sp,
                )
            } else {
                headline.copy(
                    lineHeight = 36.sp,
                    fontSize = 32.sp,
                )
            }

        val headline2: TextStyle
            @Composable
            get() = if (isBrandRefreshThemeApplied()) {
                headline.copy(
                    lineHeight = 26.sp,
                    fontSize = 24.sp,
                )
            } else {
                headline.copy(
                    lineHeight = 28.sp,
                    fontSize = 24.sp,
                )
            }

        val headline3: TextStyle
            @Composable
            get() = if (isBrandRefreshThemeApplied()) {
                headline.copy(
                    lineHeight = 22.sp,
                    fontSize = 19.sp,
                )
            } else {
                headline.copy(
                    lineHeight = 24.sp,
                    fontSize = 20.sp,
                )
            }

        val headline4: TextStyle
            @Composable
            get() = if (isBrandRefreshThemeApplied()) {
                // In the refreshed theme this matches headline3 exactly (19 sp on 22 sp). Only the
                // older theme tells the two apart.
                headline.copy(
                    lineHeight = 22.sp,
                    fontSize = 19.sp,
                )
            } else {
                headline.copy(
                    lineHeight = 24.sp,
                    fontSize = 18.sp,
                )
            }

        // "smcp" turns on the OpenType small-caps feature
        val subHeadline: TextStyle
            @Composable
            get() = if (isBrandRefreshThemeApplied()) {
                headline.copy(
                    fontFeatureSettings = "smcp",
                    lineHeight = 22.sp,
                    fontSize = 19.sp,
                    color = Colors.Foregrounds.subtle,
                )
            } else {
                // The older style starts from defaultText, so bold must be set here and the size
                // stays at 14 sp. The refreshed branch gets bold from headline and overrides the
                // size to 19 sp.
                defaultText.copy(
                    color = Colors.Foregrounds.subtle,
                    fontFeatureSettings = "smcp",
                    fontWeight = FontWeight.Bold,
                    lineHeight = 20.sp,
                )
            }

        private val body: TextStyle
            @Composable
            get() = defaultText.copy(
                color = Colors.Foregrounds.normal,
            )
    }

}
