package com.fenvevo.designlib.circuitui.compose.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import kotlin.Deprecated
import kotlin.ReplaceWith

object CircuitUi {

    /**
     * Typography definitions of [CircuitUi] library.
     * It describes text styles that will be used for [CircuitUi] components.
     */
    object Typography {

        /**
         * Inverted variant of [headline1] style.
         */
        val headline1Inverse
            @Composable get() = headline1.getInverted()

        /**
         * Inverted variant of [headline2] style.
         */
        val headline2Inverse
            @Composable get() = headline2.getInverted()

        /**
         * Inverted variant of [headline3] style.
         */
        val headline3Inverse
            @Composable get() = headline3.getInverted()

        /**
         * Inverted variant of [headline4] style.
         */
        val headline4Inverse
            @Composable get() = headline4.getInverted()

        /**
         * Inverted variant of [body1] style.
         */
        @Deprecated(
            message = "Please replace Jetpack Compose `Text` with `SumUpBodyText(size = SumUpTextSize.Body.M, color = CircuitUi.Colors.Foregrounds.onStrong)` to apply current text style.",
            replaceWith = ReplaceWith(
                "SumUpBodyText(size = SumUpTextSize.Body.M, color = CircuitUi.Colors.Foregrounds.onStrong)",
                "com.fenvevo.designlib.circuitui.components.text.compose.SumUpBodyText",
                "com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize"
            )
        )
        /**
         * The suggested replacement sets the same onStrong color that getInverted applies, so
         * migrating keeps the inverted foreground.
         */
        val body1Inverse
            @Composable get() = body1.getInverted()

        /**
         * Inverted variant of [body1Highlight] style.
         */
        @Deprecated(
            message = "Please replace Jetpack Compose `Text` with `SumUpBodyText(size = SumUpTextSize.Body.M, weight = SumUpTextWeight.Body.Semibold, color = CircuitUi.Colors.Foregrounds.onStrong)` to apply current text style.",
            replaceWith = ReplaceWith(
                "SumUpBodyText(size = SumUpTextSize.Body.M, weight = SumUpTextWeight.Body.Semibold, color = CircuitUi.Colors.Foregrounds.onStrong)",
                "com.fenvevo.designlib.circuitui.components.text.compose.SumUpBodyText",
                "com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize",
                "com.fenvevo.designlib.circuitui.compose.typography.SumUpTextWeight"
            )
        )
        val body1HighlightInverse
            @Composable get() = body1Highlight.getInverted()

        /**
         * Inverted variant of [body2] style.
         */
        @Deprecated(
            message = "Please replace Jetpack Compose `Text` with `SumUpBodyText(size = SumUpTextSize.Body.S, color = CircuitUi.Colors.Foregrounds.onStrong)` to apply current text style.",
            replaceWith = ReplaceWith(
                "SumUpBodyText(size = SumUpTextSize.Body.S, color = CircuitUi.Colors.Foregrounds.onStrong)",
                "com.fenvevo.designlib.circuitui.components.text.compose.SumUpBodyText",
                "com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize"
            )
        )
        val body2Inverse
            @Composable get() = body2.getInverted()

        /**
         * Inverted variant of [badgeLabel] style.
         */
        @Deprecated(
            message = "Please replace Jetpack Compose `Text` with `SumUpCompactText(size = SumUpTextSize.Compact.S, color = CircuitUi.Colors.Foregrounds.onStrong)` to apply current text style.",
            replaceWith = ReplaceWith(
                "SumUpCompactText(size = SumUpTextSize.Compact.S, color = CircuitUi.Colors.Foregrounds.onStrong)",
                "com.fenvevo.designlib.circuitui.components.text.compose.SumUpCompactText",
                "com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize"
            )
        )
        val badgeLabelInverse
            @Composable get() = badgeLabel.getInverted()

        /**
         * Returns a copy that changes only the color, to onStrong; font, size and weight are kept
         * from the receiver style.
         */
        @Composable
        private fun TextStyle.getInverted() = this.copy(color = Colors.Foregrounds.onStrong)

        /**
         * Follows the getInverted pattern with the success foreground; every attribute except
         * color comes from the receiver style.
         */
        @Composable
        private fun TextStyle.getSuccess() = this.copy(color = Colors.Foregrounds.success)

        @Composable
        private fun TextStyle.getSubtle() = this.copy(color = Colors.Foregrounds.subtle)

        @Composable
        private fun TextStyle.getError() = this.copy(color = Colors.Foregrounds.danger)

        private fun TextStyle.getHighlight() = this.copy(fontWeight = FontWeight.Bold)
    }

}
