package com.fenvevo.designlib.circuitui.compose.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.sp
import com.fenvevo.designlib.circuitui.utils.isBrandRefreshThemeApplied

object CircuitUi {

    object Typography {

        val body1: TextStyle
            @Composable get() {
                return if (isBrandRefreshThemeApplied()) {
                    body.copy(
                        fontSize = 17.sp,
                        lineHeight = 24.sp
                    )
                } else {
                    body.copy(
                        fontSize = 16.sp,
                        lineHeight = 24.sp
                    )
                }
            }

        val body2: TextStyle
            @Composable get() {
                return if (isBrandRefreshThemeApplied()) {
                    body.copy(
                        fontSize = 15.sp,
                        lineHeight = 20.sp
                    )
                } else {
                    // Only the line height changes here, so this style keeps `body`'s font size in
                    // the legacy theme.
                    body.copy(
                        lineHeight = 20.sp
                    )
                }
            }

        val caption: TextStyle
            @Composable get() {
                return if (isBrandRefreshThemeApplied()) {
                    // In the refreshed theme the line height is only 1sp above the font size,
                    // unlike the 4sp gap in the legacy theme.
                    body.copy(
                        fontSize = 16.sp,
                        lineHeight = 17.sp
                    )
                } else {
                    body.copy(
                        fontSize = 12.sp,
                        lineHeight = 16.sp
                    )
                }
            }

        val link1: TextStyle
            @Composable get() {
                return if (isBrandRefreshThemeApplied()) {
                    link.copy(
                        fontSize = 17.sp,
                        lineHeight = 24.sp
                    )
                } else {
                    link.copy(
                        fontSize = 16.sp,
                        lineHeight = 24.sp
                    )
                }
            }

        val link2: TextStyle
            @Composable get() {
                return if (isBrandRefreshThemeApplied()) {
                    link.copy(
                        fontSize = 15.sp,
                        lineHeight = 20.sp
                    )
                } else {
                    link.copy(
                        fontSize = 14.sp,
                        lineHeight = 20.sp
                    )
                }
            }

        val body1Subtle: TextStyle
            @Composable get() = body1.subtle

        val body1Highlight: TextStyle
            @Composable
            get() {
                // The refreshed theme sets SemiBold directly on `body1` rather than using
                // `highlight`, so the two themes can differ in more than weight.
                return if (isBrandRefreshThemeApplied()) {
                    body1.copy(fontWeight = FontWeight.SemiBold)
                } else {
                    body1.highlight
                }
            }

        val body1Confirm: TextStyle
            @Composable get() = body1.success

        val body1Alert: TextStyle
            @Composable get() = body1.error

        val body1SubtleStrikethrough: TextStyle
            /**
             * This is derived from `body1`, so the strikethrough variant follows the same
             * theme-dependent size.
             */
            @Composable get() = body1.subtle.copy(textDecoration = TextDecoration.LineThrough)

        val body2Subtle: TextStyle
            @Composable get() = body2.subtle

        val body2Highlight: TextStyle
            @Composable
            get() {
                return if (isBrandRefreshThemeApplied()) {
                    body2.copy(fontWeight = FontWeight.SemiBold)
                } else {
                    body2.highlight
                }
            }

        val body2Confirm: TextStyle
            @Composable get() = body2.success

        val body2Alert: TextStyle
            @Composable get() = body2.error

        val body2SubtleStrikethrough: TextStyle
            @Composable get() = body2.subtle.copy(textDecoration = TextDecoration.LineThrough)

        val captionSubtle: TextStyle
            @Composable get() = caption.subtle

        /**
         * This is a Link
         */
        val captionLink: TextStyle
            @Composable get() {
                // This is built on `caption`, so it also switches between 12sp and 16sp with the
                // theme.
                return caption.copy(
                    color = Colors.Foregrounds.accent,
                    textDecoration = TextDecoration.Underline
                )
            }

        // Accent-coloured base style for link1 and link2
        private val link: TextStyle
            @Composable get() {
                return defaultText.copy(
                    color = Colors.Foregrounds.accent
                )
            }

        /**
         * For Large Amount (Extra Large
         * 1 amount number in the screen;
         * usually huge font)
         */
        val largeAmount: TextStyle
            @Composable get() {
                return if (isBrandRefreshThemeApplied()) {
                    // In the refreshed theme the line height equals the font size (40/40, a ratio
                    // of 1.0), while the legacy theme has 8sp of extra leading (48/56).
                    defaultText.copy(
                        fontSize = 40.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 40.sp
                    )
                } else {
                    defaultText.copy(
                        fontSize = 48.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 56.sp
                    )
                }
            }

        /**
         * For Large Amount (Extra Large
         * 1 amount number in the screen;
         * usually huge font)
         */
        val largeAmountStrikethrough: TextStyle
            /**
             * This is derived from `largeAmount`, so it takes the theme's size, weight and line
             * height before adding the strikethrough.
             */
            @Composable get() = largeAmount.copy(textDecoration = TextDecoration.LineThrough)
    }
}
