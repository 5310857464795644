/*
 * Maps one set of design tokens onto both Compose Material typography systems, so that Material 3
 * and Material 2 themes draw on the same sizes, weights and fonts. Every slot in either scale is
 * built the same way: the shared default text style is copied, and four fields are replaced. Font
 * size and line height come from one size token, the weight comes from a weight token, and the
 * family is one of two font families. Both scales are composable getters with no backing field, so
 * they are rebuilt on every read and can be read only during composition.
 */
package com.fenvevo.designlib.circuitui.compose.typography

import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable

/**
 * Holds no state of its own. Both properties read the same shared size and weight tokens, so a
 * change to a token's value shows up in the Material 3 and Material 2 scales at once.
 */
object SumUpTypography {

    /**
     * Fills all fifteen Material 3 slots. Display and headline slots use the Black family at Bold,
     * with L, M and S sizes feeding the large, medium and small variants. Title slots use Body
     * sizes at Semibold on the Narrow family. Body and label slots share the Compact sizes and
     * differ only in weight: bodyMedium takes Compact.M at Regular, and labelMedium takes the same
     * Compact.M size and line height at Semibold.
     */
    val material3: Typography
        @Composable
        get() = Typography(
            displayLarge = sumUpDefaultTextStyle.copy(
                fontSize = SumUpTextSize.Display.L.fontSize,
                fontWeight = SumUpTextWeight.Display.Bold.fontWeight,
                fontFamily = sumUpNanHoloBlackFontFamily,
                lineHeight = SumUpTextSize.Display.L.lineHeight,
            ),
            displayMedium = sumUpDefaultTextStyle.copy(
                fontSize = SumUpTextSize.Display.M.fontSize,
                fontWeight = SumUpTextWeight.Display.Bold.fontWeight,
                fontFamily = sumUpNanHoloBlackFontFamily,
                lineHeight = SumUpTextSize.Display.M.lineHeight,
            ),
            displaySmall = sumUpDefaultTextStyle.copy(
                fontSize = SumUpTextSize.Display.S.fontSize,
                fontWeight = SumUpTextWeight.Display.Bold.fontWeight,
                fontFamily = sumUpNanHoloBlackFontFamily,
                lineHeight = SumUpTextSize.Display.S.lineHeight,
            ),
            headlineLarge = sumUpDefaultTextStyle.copy(
                fontSize = SumUpTextSize.Headline.L.fontSize,
                fontWeight = SumUpTextWeight.Headline.Bold.fontWeight,
                fontFamily = sumUpNanHoloBlackFontFamily,
                lineHeight = SumUpTextSize.Headline.L.lineHeight,
            ),
            headlineMedium = sumUpDefaultTextStyle.copy(
                fontSize = SumUpTextSize.Headline.M.fontSize,
                fontWeight = SumUpTextWeight.Headline.Bold.fontWeight,
                fontFamily = sumUpNanHoloBlackFontFamily,
                lineHeight = SumUpTextSize.Headline.M.lineHeight,
            ),
            headlineSmall = sumUpDefaultTextStyle.copy(
                fontSize = SumUpTextSize.Headline.S.fontSize,
                fontWeight = SumUpTextWeight.Headline.Bold.fontWeight,
                fontFamily = sumUpNanHoloBlackFontFamily,
                lineHeight = SumUpTextSize.Headline.S.lineHeight,
            ),
            titleLarge = sumUpDefaultTextStyle.copy(
                fontSize = SumUpTextSize.Body.L.fontSize,
                fontWeight = SumUpTextWeight.Body.Semibold.fontWeight,
                fontFamily = sumUpNanHoloNarrowFontFamily,
                lineHeight = SumUpTextSize.Body.L.lineHeight,
            ),
            titleMedium = sumUpDefaultTextStyle.copy(
                fontSize = SumUpTextSize.Body.M.fontSize,
                fontWeight = SumUpTextWeight.Body.Semibold.fontWeight,
                fontFamily = sumUpNanHoloNarrowFontFamily,
                lineHeight = SumUpTextSize.Body.M.lineHeight,
            ),
            titleSmall = sumUpDefaultTextStyle.copy(
                fontSize = SumUpTextSize.Body.S.fontSize,
                fontWeight = SumUpTextWeight.Body.Semibold.fontWeight,
                fontFamily = sumUpNanHoloNarrowFontFamily,
                lineHeight = SumUpTextSize.Body.S.lineHeight,
            ),
            bodyLarge = sumUpDefaultTextStyle.copy(
                fontSize = SumUpTextSize.Compact.L.fontSize,
                fontWeight = SumUpTextWeight.Compact.Regular.fontWeight,
                fontFamily = sumUpNanHoloNarrowFontFamily,
                lineHeight = SumUpTextSize.Compact.L.lineHeight,
            ),
            bodyMedium = sumUpDefaultTextStyle.copy(
                fontSize = SumUpTextSize.Compact.M.fontSize,
                fontWeight = SumUpTextWeight.Compact.Regular.fontWeight,
                fontFamily = sumUpNanHoloNarrowFontFamily,
                lineHeight = SumUpTextSize.Compact.M.lineHeight,
            ),
            bodySmall = sumUpDefaultTextStyle.copy(
                fontSize = SumUpTextSize.Compact.S.fontSize,
                fontWeight = SumUpTextWeight.Compact.Regular.fontWeight,
                fontFamily = sumUpNanHoloNarrowFontFamily,
                lineHeight = SumUpTextSize.Compact.S.lineHeight,
            ),
            labelLarge = sumUpDefaultTextStyle.copy(
                fontSize = SumUpTextSize.Compact.L.fontSize,
                fontWeight = SumUpTextWeight.Compact.Semibold.fontWeight,
                fontFamily = sumUpNanHoloNarrowFontFamily,
                lineHeight = SumUpTextSize.Compact.L.lineHeight,
            ),
            labelMedium = sumUpDefaultTextStyle.copy(
                fontSize = SumUpTextSize.Compact.M.fontSize,
                fontWeight = SumUpTextWeight.Compact.Semibold.fontWeight,
                fontFamily = sumUpNanHoloNarrowFontFamily,
                lineHeight = SumUpTextSize.Compact.M.lineHeight,
            ),
            labelSmall = sumUpDefaultTextStyle.copy(
                fontSize = SumUpTextSize.Compact.S.fontSize,
                fontWeight = SumUpTextWeight.Compact.Semibold.fontWeight,
                fontFamily = sumUpNanHoloNarrowFontFamily,
                lineHeight = SumUpTextSize.Compact.S.lineHeight,
            )
        )

    /**
     * Fills the thirteen Material 2 slots from the same tokens. h1 and h2 both take Display.L, so
     * they render alike. h3 takes Display.M, and Display.S is not used here. h4 to h6 follow
     * Headline L, M and S. subtitle1 and body1 share Body.M size and line height and differ only
     * as Semibold versus Regular; subtitle2 and body2 pair the same way on Body.S. button repeats
     * subtitle2, and caption and overline both take Compact.S at Regular. Body.L, Compact.L and
     * Compact.M appear only in the Material 3 scale.
     */
    val material2: androidx.compose.material.Typography
        /**
         * The Material 2 type is written out in full because the import at the top binds the short
         * name Typography to the Material 3 class. The same composable-getter rules apply as for
         * material3. The slot-to-token choices here are written separately rather than derived
         * from material3, so moving a slot to a different size or weight token in one scale leaves
         * the other unchanged until it is edited too.
         */
        @Composable
        get() = androidx.compose.material.Typography(
            h1 = sumUpDefaultTextStyle.copy(
                fontSize = SumUpTextSize.Display.L.fontSize,
                fontWeight = SumUpTextWeight.Display.Bold.fontWeight,
                fontFamily = sumUpNanHoloBlackFontFamily,
                lineHeight = SumUpTextSize.Display.L.lineHeight,
            ),
            h2 = sumUpDefaultTextStyle.copy(
                fontSize = SumUpTextSize.Display.L.fontSize,
                fontWeight = SumUpTextWeight.Display.Bold.fontWeight,
                fontFamily = sumUpNanHoloBlackFontFamily,
                lineHeight = SumUpTextSize.Display.L.lineHeight,
            ),
            h3 = sumUpDefaultTextStyle.copy(
                fontSize = SumUpTextSize.Display.M.fontSize,
                fontWeight = SumUpTextWeight.Display.Bold.fontWeight,
                fontFamily = sumUpNanHoloBlackFontFamily,
                lineHeight = SumUpTextSize.Display.M.lineHeight,
            ),
            h4 = sumUpDefaultTextStyle.copy(
                fontSize = SumUpTextSize.Headline.L.fontSize,
                fontWeight = SumUpTextWeight.Headline.Bold.fontWeight,
                fontFamily = sumUpNanHoloBlackFontFamily,
                lineHeight = SumUpTextSize.Headline.L.lineHeight,
            ),
            h5 = sumUpDefaultTextStyle.copy(
                fontSize = SumUpTextSize.Headline.M.fontSize,
                fontWeight = SumUpTextWeight.Headline.Bold.fontWeight,
                fontFamily = sumUpNanHoloBlackFontFamily,
                lineHeight = SumUpTextSize.Headline.M.lineHeight,
            ),
            h6 = sumUpDefaultTextStyle.copy(
                fontSize = SumUpTextSize.Headline.S.fontSize,
                fontWeight = SumUpTextWeight.Headline.Bold.fontWeight,
                fontFamily = sumUpNanHoloBlackFontFamily,
                lineHeight = SumUpTextSize.Headline.S.lineHeight,
            ),
            subtitle1 = sumUpDefaultTextStyle.copy(
                fontSize = SumUpTextSize.Body.M.fontSize,
                fontWeight = SumUpTextWeight.Body.Semibold.fontWeight,
                fontFamily = sumUpNanHoloNarrowFontFamily,
                lineHeight = SumUpTextSize.Body.M.lineHeight,
            ),
            subtitle2 = sumUpDefaultTextStyle.copy(
                fontSize = SumUpTextSize.Body.S.fontSize,
                fontWeight = SumUpTextWeight.Body.Semibold.fontWeight,
                fontFamily = sumUpNanHoloNarrowFontFamily,
                lineHeight = SumUpTextSize.Body.S.lineHeight,
            ),
            body1 = sumUpDefaultTextStyle.copy(
                fontSize = SumUpTextSize.Body.M.fontSize,
                fontWeight = SumUpTextWeight.Body.Regular.fontWeight,
                fontFamily = sumUpNanHoloNarrowFontFamily,
                lineHeight = SumUpTextSize.Body.M.lineHeight,
            ),
            body2 = sumUpDefaultTextStyle.copy(
                fontSize = SumUpTextSize.Body.S.fontSize,
                fontWeight = SumUpTextWeight.Body.Regular.fontWeight,
                fontFamily = sumUpNanHoloNarrowFontFamily,
                lineHeight = SumUpTextSize.Body.S.lineHeight,
            ),
            button = sumUpDefaultTextStyle.copy(
                fontSize = SumUpTextSize.Body.S.fontSize,
                fontWeight = SumUpTextWeight.Body.Semibold.fontWeight,
                fontFamily = sumUpNanHoloNarrowFontFamily,
                lineHeight = SumUpTextSize.Body.S.lineHeight,
            ),
            caption = sumUpDefaultTextStyle.copy(
                fontSize = SumUpTextSize.Compact.S.fontSize,
                fontWeight = SumUpTextWeight.Compact.Regular.fontWeight,
                fontFamily = sumUpNanHoloNarrowFontFamily,
                lineHeight = SumUpTextSize.Compact.S.lineHeight,
            ),
            overline = sumUpDefaultTextStyle.copy(
                fontSize = SumUpTextSize.Compact.S.fontSize,
                fontWeight = SumUpTextWeight.Compact.Regular.fontWeight,
                fontFamily = sumUpNanHoloNarrowFontFamily,
                lineHeight = SumUpTextSize.Compact.S.lineHeight,
            ),
        )
}
