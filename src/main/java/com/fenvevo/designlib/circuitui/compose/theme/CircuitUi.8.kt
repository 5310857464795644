package com.fenvevo.designlib.circuitui.compose.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.sp
import com.fenvevo.designlib.circuitui.utils.isBrandRefreshThemeApplied

/**
 * Every style is a getter that rebuilds its TextStyle on each read, so a change of theme or of the
 * colours shows up on the next recomposition.
 */
object CircuitUi {

    // Text styles of the theme; most styles have a separate variant for the brand refresh theme.
    object Typography {
        @get:Composable
        val placeholder: TextStyle
            get() {
                // Both branches keep a 24 sp line height. Only the font size changes, 17 sp
                // against 14 sp.
                return if (isBrandRefreshThemeApplied()) {
                    Typography.defaultText.copy(
                        color = Colors.Foregrounds.placeholder,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 24.sp
                    )
                } else {
                    Typography.defaultText.copy(
                        color = Colors.Foregrounds.placeholder,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 24.sp
                    )
                }
            }

        /**
         * This holds the subtle colour shared by labels 1 and 2, and each public variant sets its
         * own size.
         */
        @get:Composable
        private val interactiveLabel: TextStyle
            get() = Typography.defaultText
                .copy(color = Colors.Foregrounds.subtle)

        @get:Composable
        val interactiveLabel1: TextStyle
            get() {
                return if (isBrandRefreshThemeApplied()) {
                    interactiveLabel
                        .copy(
                            fontSize = 16.sp,
                            lineHeight = 17.sp,
                            fontWeight = FontWeight.Normal
                        )
                } else {
                    interactiveLabel
                        .copy(
                            fontSize = 16.sp,
                            lineHeight = 24.sp,
                            fontWeight = FontWeight.Medium
                        )
                }
            }

        @get:Composable
        val interactiveLabel1Highlight: TextStyle
            get() {
                return if (isBrandRefreshThemeApplied()) {
                    interactiveLabel1.copy(
                        color = Colors.Foregrounds.accent,
                        fontWeight = FontWeight.Medium
                    )
                } else {
                    // Only the classic theme uses highlight. The refresh branch sets a medium
                    // weight on the refreshed label instead.
                    interactiveLabel1.copy(color = Colors.Foregrounds.accent).highlight
                }
            }

        @get:Composable
        val interactiveLabel2: TextStyle
            get() {
                return if (isBrandRefreshThemeApplied()) {
                    interactiveLabel
                        .copy(
                            fontSize = 14.sp,
                            lineHeight = 15.sp
                        )
                } else {
                    // Neither branch sets a weight, so label 2 keeps defaultText's weight. Only
                    // the highlight variant changes it.
                    interactiveLabel
                        .copy(
                            fontSize = 12.sp,
                            lineHeight = 16.sp
                        )
                }
            }

        @get:Composable
        val interactiveLabel2Highlight: TextStyle
            get() {
                return if (isBrandRefreshThemeApplied()) {
                    interactiveLabel2.copy(
                        color = Colors.Foregrounds.accent,
                        fontWeight = FontWeight.Medium
                    )
                } else {
                    interactiveLabel2.copy(color = Colors.Foregrounds.accent).highlight
                }
            }

        @get:Composable
        val badgeLabel: TextStyle
            get() {
                return if (isBrandRefreshThemeApplied()) {
                    Typography.defaultText
                        .copy(fontWeight = FontWeight.Bold, fontSize = 14.sp, lineHeight = 15.sp)
                } else {
                    // No font size is set here, so this branch keeps whatever size defaultText
                    // has.
                    Typography.defaultText
                        .copy(
                            fontWeight = FontWeight.Bold,
                            letterSpacing = 0.25.sp,
                            lineHeight = 20.sp
                        )
                }
            }

        /**
         * This builds on secondaryButtonLabel, so any change there also reaches the primary and
         * tertiary labels in both themes.
         */
        @get:Composable
        val primaryButtonLabel: TextStyle
            get() = secondaryButtonLabel.inverted

        @get:Composable
        val secondaryButtonLabel: TextStyle
            get() {
                return if (isBrandRefreshThemeApplied()) {
                    body1.copy(fontWeight = FontWeight.Medium)
                } else {
                    Typography.defaultText
                        .copy(
                            fontWeight = FontWeight.Bold,
                            fontSize = 16.sp,
                            lineHeight = 24.sp
                        )
                }
            }

        @get:Composable
        val tertiaryButtonLabel: TextStyle
            get() = secondaryButtonLabel.copy(color = Colors.Foregrounds.accent)

        @get:Composable
        val ctaLabel1: TextStyle
            get() {
                return if (isBrandRefreshThemeApplied()) {
                    body1.copy(fontWeight = FontWeight.Bold, textDecoration = TextDecoration.Underline)
                } else {
                    Typography.defaultText
                        .copy(
                            fontWeight = FontWeight.Bold,
                            fontSize = 16.sp,
                            lineHeight = 24.sp,
                            textDecoration = TextDecoration.Underline
                        )
                }
            }

        @get:Composable
        val ctaLabel2: TextStyle
            get() {
                return if (isBrandRefreshThemeApplied()) {
                    body2.copy(fontWeight = FontWeight.Bold, textDecoration = TextDecoration.Underline)
                } else {
                    // Outside the refresh theme, ctaLabel1 gives its bold, underlined style, and
                    // only the size is reduced here, from 16/24 sp to 14/20 sp.
                    ctaLabel1
                        .copy(
                            fontSize = 14.sp,
                            lineHeight = 20.sp
                        )
                }
            }

        @get:Composable
        val largeAmountInput: TextStyle
            get() {
                // The refresh branch uses a line height equal to the 40 sp font size, while the
                // classic one leaves 4 sp of spacing.
                return if (isBrandRefreshThemeApplied()) {
                    Typography.defaultText
                        .copy(
                            fontWeight = FontWeight.Bold,
                            fontSize = 40.sp,
                            lineHeight = 40.sp
                        )
                } else {
                    Typography.defaultText
                        .copy(
                            fontWeight = FontWeight.Bold,
                            fontSize = 60.sp,
                            lineHeight = 64.sp
                        )
                }
            }

        /**
         * This sets its own size and line height, 28 and 32 sp, in both themes, so only
         * largeAmountInput's other attributes, such as the bold weight, follow the theme.
         */
        @get:Composable
        val keyboardButtonLabel: TextStyle
            get() = largeAmountInput.copy(
                fontSize = 28.sp,
                lineHeight = 32.sp
            )
    }
}
