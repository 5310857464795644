/*
 * Exposes a fixed set of named text styles as read-only composable properties, each forwarding to
 * the field of the same name on `LocalTypography.current`, so the style a caller gets depends only
 * on the typography in scope where the read happens. Nothing is stored here: both objects are
 * stateless singletons, and every getter has the same one-line shape. Every property carries a
 * deprecation at the default warning level, so reads still compile but warn. Each replacement
 * names one of four text components (headline, body, compact, numeral) with a size and, where
 * needed, a weight, a foreground color or a decoration, plus the imports the IDE adds when the
 * suggestion is applied.
 */
package com.fenvevo.designlib.circuitui.compose.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import kotlin.ReplaceWith

/**
 * Only groups the typography accessors and holds no state, so the nested object below is reached
 * purely as a qualifier, the same qualifier the replacement expressions use for their foreground
 * colors.
 */
object CircuitUi {

    object Typography {

        /**
         * Maps to the large headline size with no color argument; headline1Inverse below gets the
         * same size plus the onStrong foreground, so in the replacements the pair differs only by
         * color.
         */
        @Deprecated(
            message = "Please replace Jetpack Compose `Text` with `SumUpHeadlineText(size = SumUpTextSize.Headline.L)` to apply current text style.",
            replaceWith = ReplaceWith(
                imports = [
                    "com.fenvevo.designlib.circuitui.components.text.compose.SumUpHeadlineText",
                    "com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize",
                ],
                expression = "SumUpHeadlineText(size = SumUpTextSize.Headline.L)",
            ),
        )
        val headline1: TextStyle
            @Composable get() = LocalTypography.current.headline1

        /**
         * Same size as headline1 with onStrong added, which is how every Inverse property here is
         * translated: L here, M for headline2Inverse, S for headline3Inverse and headline4Inverse.
         */
        @Deprecated(
            message = "Please replace Jetpack Compose `Text` with `SumUpHeadlineText(size = SumUpTextSize.Headline.L, color = CircuitUi.Colors.Foregrounds.onStrong)` to apply current text style.",
            replaceWith = ReplaceWith(
                imports = [
                    "com.fenvevo.designlib.circuitui.components.text.compose.SumUpHeadlineText",
                    "com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize",
                ],
                expression = "SumUpHeadlineText(size = SumUpTextSize.Headline.L, color = CircuitUi.Colors.Foregrounds.onStrong)",
            ),
        )
        val headline1Inverse: TextStyle
            @Composable get() = LocalTypography.current.headline1Inverse

        /**
         * Translates to the large numeral size, the same target as largeAmountInput, so applying
         * the suggestion to both erases whatever difference the typography defines between those
         * two fields.
         */
        @Deprecated(
            message = "Please replace Jetpack Compose `Text` with `SumUpNumeralText(size = SumUpTextSize.Numeral.L)` to apply current text style.",
            replaceWith = ReplaceWith(
                imports = [
                    "com.fenvevo.designlib.circuitui.components.text.compose.SumUpNumeralText",
                    "com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize",
                ],
                expression = "SumUpNumeralText(size = SumUpTextSize.Numeral.L)",
            ),
        )
        val largeAmount: TextStyle
            @Composable get() = LocalTypography.current.largeAmount

        /**
         * Small body size with the accent color and no link annotation; compare ctaLabel2 and
         * captionLink, whose replacements wrap the text in an annotated string carrying a link
         * annotation instead of only recoloring it.
         */
        @Deprecated(
            message = "Please replace Jetpack Compose `Text` with `SumUpBodyText(size = SumUpTextSize.Body.S, color = CircuitUi.Colors.Foregrounds.accent)` to apply current text style.",
            replaceWith = ReplaceWith(
                imports = [
                    "com.fenvevo.designlib.circuitui.components.text.compose.SumUpBodyText",
                    "com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize",
                ],
                expression = "SumUpBodyText(size = SumUpTextSize.Body.S, color = CircuitUi.Colors.Foregrounds.accent)",
            ),
        )
        val link2: TextStyle
            @Composable get() = LocalTypography.current.link2

        /**
         * Medium headline plus onStrong; the getter still reads its own `headline2Inverse` field
         * rather than recoloring headline2, so the two can differ in anything the typography sets,
         * not just color.
         */
        @Deprecated(
            message = "Please replace Jetpack Compose `Text` with `SumUpHeadlineText(size = SumUpTextSize.Headline.M, color = CircuitUi.Colors.Foregrounds.onStrong)` to apply current text style.",
            replaceWith = ReplaceWith(
                imports = [
                    "com.fenvevo.designlib.circuitui.components.text.compose.SumUpHeadlineText",
                    "com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize",
                ],
                expression = "SumUpHeadlineText(size = SumUpTextSize.Headline.M, color = CircuitUi.Colors.Foregrounds.onStrong)",
            ),
        )
        val headline2Inverse: TextStyle
            @Composable get() = LocalTypography.current.headline2Inverse

        /**
         * Small compact size, semibold compact weight, accent color; ReplaceWith lists the weight
         * import next to the size import so both are added when the suggestion is applied. The
         * plain interactiveLabel2 drops the weight and uses subtle instead.
         */
        @Deprecated(
            message = "Please replace Jetpack Compose `Text` with `SumUpCompactText(size = SumUpTextSize.Compact.S, weight = SumUpTextWeight.Compact.Semibold, color = CircuitUi.Colors.Foregrounds.accent)` to apply current text style.",
            replaceWith = ReplaceWith(
                imports = [
                    "com.fenvevo.designlib.circuitui.components.text.compose.SumUpCompactText",
                    "com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize",
                    "com.fenvevo.designlib.circuitui.compose.typography.SumUpTextWeight",
                ],
                expression = "SumUpCompactText(size = SumUpTextSize.Compact.S, weight = SumUpTextWeight.Compact.Semibold, color = CircuitUi.Colors.Foregrounds.accent)",
            ),
        )
        val interactiveLabel2Highlight: TextStyle
            @Composable get() = LocalTypography.current.interactiveLabel2Highlight

        /**
         * Medium headline with no color; together with headline2Inverse it is the only pair mapped
         * to the medium headline size.
         */
        @Deprecated(
            message = "Please replace Jetpack Compose `Text` with `SumUpHeadlineText(size = SumUpTextSize.Headline.M)` to apply current text style.",
            replaceWith = ReplaceWith(
                imports = [
                    "com.fenvevo.designlib.circuitui.components.text.compose.SumUpHeadlineText",
                    "com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize",
                ],
                expression = "SumUpHeadlineText(size = SumUpTextSize.Headline.M)",
            ),
        )
        val headline2: TextStyle
            @Composable get() = LocalTypography.current.headline2

        /**
         * The replacement passes the text explicitly as an annotated string built with a link
         * annotation, and this is the only entry whose suggestion uses `Clickable` rather than
         * `Url`. Its three text-model imports plus the component and size imports are all needed
         * for that expression to resolve.
         */
        @Deprecated(
            message = "Please replace Jetpack Compose `Text` with `SumUpCompactText(size = SumUpTextSize.Compact.S, color = CircuitUi.Colors.Foregrounds.subtle)` and use `SumUpAnnotatedString` and `SumUpLinkAnnotation` to apply current text style.",
            replaceWith = ReplaceWith(
                imports = [
                    "com.fenvevo.designlib.circuitui.components.text.compose.SumUpCompactText",
                    "com.fenvevo.designlib.circuitui.components.text.model.SumUpAnnotatedString",
                    "com.fenvevo.designlib.circuitui.components.text.model.SumUpLinkAnnotation",
                    "com.fenvevo.designlib.circuitui.components.text.model.buildSumUpAnnotatedString",
                    "com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize",
                ],
                expression = "SumUpCompactText(text = SumUpAnnotatedString(buildSumUpAnnotatedString {withLink(SumUpLinkAnnotation.Clickable()) {append(\"\")}}), size = SumUpTextSize.Compact.S, color = CircuitUi.Colors.Foregrounds.accent)",
            ),
        )
        val captionLink: TextStyle
            @Composable get() = LocalTypography.current.captionLink

        /**
         * Small headline with onStrong, identical in its replacement to headline3Inverse, so both
         * collapse to the same call once the suggestion is applied.
         */
        @Deprecated(
            message = "Please replace Jetpack Compose `Text` with `SumUpHeadlineText(size = SumUpTextSize.Headline.S, color = CircuitUi.Colors.Foregrounds.onStrong)` to apply current text style.",
            replaceWith = ReplaceWith(
                imports = [
                    "com.fenvevo.designlib.circuitui.components.text.compose.SumUpHeadlineText",
                    "com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize",
                ],
                expression = "SumUpHeadlineText(size = SumUpTextSize.Headline.S, color = CircuitUi.Colors.Foregrounds.onStrong)",
            ),
        )
        val headline4Inverse: TextStyle
            @Composable get() = LocalTypography.current.headline4Inverse

        /**
         * Same large numeral size as largeAmount, with the strike-through decoration as the only
         * extra argument; it is the one entry here whose replacement imports a decoration type.
         */
        @Deprecated(
            message = "Please replace Jetpack Compose `Text` with `SumUpNumeralText(size = SumUpTextSize.Numeral.L, decoration = SumUpTextDecoration.StrikeThrough)` to apply current text style.",
            replaceWith = ReplaceWith(
                imports = [
                    "com.fenvevo.designlib.circuitui.components.text.compose.SumUpNumeralText",
                    "com.fenvevo.designlib.circuitui.compose.typography.SumUpTextDecoration",
                    "com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize",
                ],
                expression = "SumUpNumeralText(size = SumUpTextSize.Numeral.L, decoration = SumUpTextDecoration.StrikeThrough)",
            ),
        )
        val largeAmountStrikethrough: TextStyle
            @Composable get() = LocalTypography.current.largeAmountStrikethrough

        /**
         * Medium body with semibold body weight and no color. primaryButtonLabel adds onStrong and
         * tertiaryButtonLabel adds accent, so the three button labels share size and weight and
         * differ only by color in their replacements.
         */
        @Deprecated(
            message = "Please replace Jetpack Compose `Text` with `SumUpBodyText(size = SumUpTextSize.Body.M, weight = SumUpTextWeight.Body.Semibold)` to apply current text style.",
            replaceWith = ReplaceWith(
                imports = [
                    "com.fenvevo.designlib.circuitui.components.text.compose.SumUpBodyText",
                    "com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize",
                    "com.fenvevo.designlib.circuitui.compose.typography.SumUpTextWeight",
                ],
                expression = "SumUpBodyText(size = SumUpTextSize.Body.M, weight = SumUpTextWeight.Body.Semibold)",
            ),
        )
        val secondaryButtonLabel: TextStyle
            @Composable get() = LocalTypography.current.secondaryButtonLabel

        /**
         * Medium compact size, bold compact weight, accent color. This is the only replacement
         * here with a bold weight; every other weighted one is semibold.
         */
        @Deprecated(
            message = "Please replace Jetpack Compose `Text` with `SumUpCompactText(size = SumUpTextSize.Compact.M, weight = SumUpTextWeight.Compact.Bold, color = CircuitUi.Colors.Foregrounds.accent)` to apply current text style.",
            replaceWith = ReplaceWith(
                imports = [
                    "com.fenvevo.designlib.circuitui.components.text.compose.SumUpCompactText",
                    "com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize",
                    "com.fenvevo.designlib.circuitui.compose.typography.SumUpTextWeight",
                ],
                expression = "SumUpCompactText(size = SumUpTextSize.Compact.M, weight = SumUpTextWeight.Compact.Bold, color = CircuitUi.Colors.Foregrounds.accent)",
            ),
        )
        val interactiveLabel1Highlight: TextStyle
            @Composable get() = LocalTypography.current.interactiveLabel1Highlight

        /**
         * Medium compact, semibold, subtle color. Against interactiveLabel2 (small compact, no
         * weight, subtle), the 1 and 2 suffixes map to medium and small sizes in both the plain
         * and highlight pairs.
         */
        @Deprecated(
            message = "Please replace Jetpack Compose `Text` with `SumUpCompactText(size = SumUpTextSize.Compact.M, weight = SumUpTextWeight.Compact.Semibold, color = CircuitUi.Colors.Foregrounds.subtle)` to apply current text style.",
            replaceWith = ReplaceWith(
                imports = [
                    "com.fenvevo.designlib.circuitui.components.text.compose.SumUpCompactText",
                    "com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize",
                    "com.fenvevo.designlib.circuitui.compose.typography.SumUpTextWeight",
                ],
                expression = "SumUpCompactText(size = SumUpTextSize.Compact.M, weight = SumUpTextWeight.Compact.Semibold, color = CircuitUi.Colors.Foregrounds.subtle)",
            ),
        )
        val interactiveLabel1: TextStyle
            @Composable get() = LocalTypography.current.interactiveLabel1

        /**
         * Medium body with the accent color; with link2 on the small body size, the link pair
         * follows the same medium-for-1, small-for-2 pattern as the interactive labels.
         */
        @Deprecated(
            message = "Please replace Jetpack Compose `Text` with `SumUpBodyText(size = SumUpTextSize.Body.M, color = CircuitUi.Colors.Foregrounds.accent)` to apply current text style.",
            replaceWith = ReplaceWith(
                imports = [
                    "com.fenvevo.designlib.circuitui.components.text.compose.SumUpBodyText",
                    "com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize",
                ],
                expression = "SumUpBodyText(size = SumUpTextSize.Body.M, color = CircuitUi.Colors.Foregrounds.accent)",
            ),
        )
        val link1: TextStyle
            @Composable get() = LocalTypography.current.link1

        /**
         * Medium numeral size, the only entry mapped to it; the large numeral size is shared by
         * three entries: largeAmount, largeAmountInput and largeAmountStrikethrough.
         */
        @Deprecated(
            message = "Please replace Jetpack Compose `Text` with `SumUpNumeralText(size = SumUpTextSize.Numeral.M)` to apply current text style.",
            replaceWith = ReplaceWith(
                imports = [
                    "com.fenvevo.designlib.circuitui.components.text.compose.SumUpNumeralText",
                    "com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize",
                ],
                expression = "SumUpNumeralText(size = SumUpTextSize.Numeral.M)",
            ),
        )
        val keyboardButtonLabel: TextStyle
            @Composable get() = LocalTypography.current.keyboardButtonLabel

        /**
         * Small body, semibold, with the text passed as an annotated string carrying a `Url` link
         * annotation. ctaLabel1 uses the same construction at medium body size, so the two labels
         * differ only by size in their replacements.
         */
        @Deprecated(
            message = "Please replace Jetpack Compose `Text` with `SumUpBodyText(size = SumUpTextSize.Body.S, weight = SumUpTextWeight.Body.Semibold)` and use `SumUpAnnotatedString` and `SumUpLinkAnnotation` to apply current text style.",
            replaceWith = ReplaceWith(
                imports = [
                    "com.fenvevo.designlib.circuitui.components.text.compose.SumUpBodyText",
                    "com.fenvevo.designlib.circuitui.components.text.model.SumUpAnnotatedString",
                    "com.fenvevo.designlib.circuitui.components.text.model.SumUpLinkAnnotation",
                    "com.fenvevo.designlib.circuitui.components.text.model.buildSumUpAnnotatedString",
                    "com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize",
                    "com.fenvevo.designlib.circuitui.compose.typography.SumUpTextWeight",
                ],
                expression = "SumUpBodyText(text = SumUpAnnotatedString(buildSumUpAnnotatedString {withLink(SumUpLinkAnnotation.Url()) {append(\"\")}}), size = SumUpTextSize.Body.S, weight = SumUpTextWeight.Body.Semibold)",
            ),
        )
        val ctaLabel2: TextStyle
            @Composable get() = LocalTypography.current.ctaLabel2

        /**
         * Same replacement as largeAmount, so applying the suggestion treats input and display
         * amounts alike, even though this getter reads its own `largeAmountInput` field.
         */
        @Deprecated(
            message = "Please replace Jetpack Compose `Text` with `SumUpNumeralText(size = SumUpTextSize.Numeral.L)` to apply current text style.",
            replaceWith = ReplaceWith(
                imports = [
                    "com.fenvevo.designlib.circuitui.components.text.compose.SumUpNumeralText",
                    "com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize",
                ],
                expression = "SumUpNumeralText(size = SumUpTextSize.Numeral.L)",
            ),
        )
        val largeAmountInput: TextStyle
            @Composable get() = LocalTypography.current.largeAmountInput

        /**
         * Small body size with the placeholder foreground and no weight; the color is the only
         * argument that sets it apart from link2's small-body replacement, which uses accent.
         */
        @Deprecated(
            message = "Please replace Jetpack Compose `Text` with `SumUpBodyText(size = SumUpTextSize.Body.S, color = CircuitUi.Colors.Foregrounds.placeholder)` to apply current text style.",
            replaceWith = ReplaceWith(
                imports = [
                    "com.fenvevo.designlib.circuitui.components.text.compose.SumUpBodyText",
                    "com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize",
                ],
                expression = "SumUpBodyText(size = SumUpTextSize.Body.S, color = CircuitUi.Colors.Foregrounds.placeholder)",
            ),
        )
        val placeholder: TextStyle
            @Composable get() = LocalTypography.current.placeholder

        /**
         * Medium body, semibold, accent color; its replacement matches link1 apart from the added
         * semibold weight.
         */
        @Deprecated(
            message = "Please replace Jetpack Compose `Text` with `SumUpBodyText(size = SumUpTextSize.Body.M, weight = SumUpTextWeight.Body.Semibold, color = CircuitUi.Colors.Foregrounds.accent)` to apply current text style.",
            replaceWith = ReplaceWith(
                imports = [
                    "com.fenvevo.designlib.circuitui.components.text.compose.SumUpBodyText",
                    "com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize",
                    "com.fenvevo.designlib.circuitui.compose.typography.SumUpTextWeight",
                ],
                expression = "SumUpBodyText(size = SumUpTextSize.Body.M, weight = SumUpTextWeight.Body.Semibold, color = CircuitUi.Colors.Foregrounds.accent)",
            ),
        )
        val tertiaryButtonLabel: TextStyle
            @Composable get() = LocalTypography.current.tertiaryButtonLabel

        /**
         * Small compact with the subtle color, the exact expression used for interactiveLabel2, so
         * both map to one call after the suggestion is applied.
         */
        @Deprecated(
            message = "Please replace Jetpack Compose `Text` with `SumUpCompactText(size = SumUpTextSize.Compact.S, color = CircuitUi.Colors.Foregrounds.subtle)` to apply current text style.",
            replaceWith = ReplaceWith(
                imports = [
                    "com.fenvevo.designlib.circuitui.components.text.compose.SumUpCompactText",
                    "com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize",
                ],
                expression = "SumUpCompactText(size = SumUpTextSize.Compact.S, color = CircuitUi.Colors.Foregrounds.subtle)",
            ),
        )
        val captionSubtle: TextStyle
            @Composable get() = LocalTypography.current.captionSubtle

        /**
         * Small headline with no color; headline3 and subHeadline carry the identical expression,
         * so three distinct typography fields converge on one replacement.
         */
        @Deprecated(
            message = "Please replace Jetpack Compose `Text` with `SumUpHeadlineText(size = SumUpTextSize.Headline.S)` to apply current text style.",
            replaceWith = ReplaceWith(
                imports = [
                    "com.fenvevo.designlib.circuitui.components.text.compose.SumUpHeadlineText",
                    "com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize",
                ],
                expression = "SumUpHeadlineText(size = SumUpTextSize.Headline.S)",
            ),
        )
        val headline4: TextStyle
            @Composable get() = LocalTypography.current.headline4

        /**
         * Reads its own `subHeadline` field, yet its suggested replacement is the same small
         * headline call given for headline3 and headline4.
         */
        @Deprecated(
            message = "Please replace Jetpack Compose `Text` with `SumUpHeadlineText(size = SumUpTextSize.Headline.S)` to apply current text style.",
            replaceWith = ReplaceWith(
                imports = [
                    "com.fenvevo.designlib.circuitui.components.text.compose.SumUpHeadlineText",
                    "com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize",
                ],
                expression = "SumUpHeadlineText(size = SumUpTextSize.Headline.S)",
            ),
        )
        val subHeadline: TextStyle
            @Composable get() = LocalTypography.current.subHeadline

        /**
         * Medium body, semibold, onStrong color; of the three button labels, only this one uses
         * the onStrong foreground that the Inverse headlines also use.
         */
        @Deprecated(
            message = "Please replace Jetpack Compose `Text` with `SumUpBodyText(size = SumUpTextSize.Body.M, weight = SumUpTextWeight.Body.Semibold, color = CircuitUi.Colors.Foregrounds.onStrong)` to apply current text style.",
            replaceWith = ReplaceWith(
                imports = [
                    "com.fenvevo.designlib.circuitui.components.text.compose.SumUpBodyText",
                    "com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize",
                    "com.fenvevo.designlib.circuitui.compose.typography.SumUpTextWeight",
                ],
                expression = "SumUpBodyText(size = SumUpTextSize.Body.M, weight = SumUpTextWeight.Body.Semibold, color = CircuitUi.Colors.Foregrounds.onStrong)",
            ),
        )
        val primaryButtonLabel: TextStyle
            @Composable get() = LocalTypography.current.primaryButtonLabel

        /**
         * Same replacement as captionSubtle. It is the plain counterpart of
         * interactiveLabel2Highlight, with no weight and the subtle color in place of semibold and
         * accent.
         */
        @Deprecated(
            message = "Please replace Jetpack Compose `Text` with `SumUpCompactText(size = SumUpTextSize.Compact.S, color = CircuitUi.Colors.Foregrounds.subtle)` to apply current text style.",
            replaceWith = ReplaceWith(
                imports = [
                    "com.fenvevo.designlib.circuitui.components.text.compose.SumUpCompactText",
                    "com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize",
                ],
                expression = "SumUpCompactText(size = SumUpTextSize.Compact.S, color = CircuitUi.Colors.Foregrounds.subtle)",
            ),
        )
        val interactiveLabel2: TextStyle
            @Composable get() = LocalTypography.current.interactiveLabel2

        /**
         * Medium body, semibold, with a `Url` link annotation; without the link wrapper its
         * arguments would match secondaryButtonLabel's exactly.
         */
        @Deprecated(
            message = "Please replace Jetpack Compose `Text` with `SumUpBodyText(size = SumUpTextSize.Body.M, weight = SumUpTextWeight.Body.Semibold)` and use `SumUpAnnotatedString` and `SumUpLinkAnnotation` to apply current text style.",
            replaceWith = ReplaceWith(
                imports = [
                    "com.fenvevo.designlib.circuitui.components.text.compose.SumUpBodyText",
                    "com.fenvevo.designlib.circuitui.components.text.model.SumUpAnnotatedString",
                    "com.fenvevo.designlib.circuitui.components.text.model.SumUpLinkAnnotation",
                    "com.fenvevo.designlib.circuitui.components.text.model.buildSumUpAnnotatedString",
                    "com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize",
                    "com.fenvevo.designlib.circuitui.compose.typography.SumUpTextWeight",
                ],
                expression = "SumUpBodyText(text = SumUpAnnotatedString(buildSumUpAnnotatedString {withLink(SumUpLinkAnnotation.Url()) {append(\"\")}}), size = SumUpTextSize.Body.M, weight = SumUpTextWeight.Body.Semibold)",
            ),
        )
        val ctaLabel1: TextStyle
            @Composable get() = LocalTypography.current.ctaLabel1

        /**
         * Same small headline replacement as headline4 and subHeadline, with no color argument.
         */
        @Deprecated(
            message = "Please replace Jetpack Compose `Text` with `SumUpHeadlineText(size = SumUpTextSize.Headline.S)` to apply current text style.",
            replaceWith = ReplaceWith(
                imports = [
                    "com.fenvevo.designlib.circuitui.components.text.compose.SumUpHeadlineText",
                    "com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize",
                ],
                expression = "SumUpHeadlineText(size = SumUpTextSize.Headline.S)",
            ),
        )
        val headline3: TextStyle
            @Composable get() = LocalTypography.current.headline3

        /**
         * Same replacement as headline4Inverse. Like every getter here, it reads the field of its
         * own name from `LocalTypography.current`, so the read has to happen inside composable
         * code.
         */
        @Deprecated(
            message = "Please replace Jetpack Compose `Text` with `SumUpHeadlineText(size = SumUpTextSize.Headline.S, color = CircuitUi.Colors.Foregrounds.onStrong)` to apply current text style.",
            replaceWith = ReplaceWith(
                imports = [
                    "com.fenvevo.designlib.circuitui.components.text.compose.SumUpHeadlineText",
                    "com.fenvevo.designlib.circuitui.compose.typography.SumUpTextSize",
                ],
                expression = "SumUpHeadlineText(size = SumUpTextSize.Headline.S, color = CircuitUi.Colors.Foregrounds.onStrong)",
            ),
        )
        val headline3Inverse: TextStyle
            @Composable get() = LocalTypography.current.headline3Inverse
    }
}
