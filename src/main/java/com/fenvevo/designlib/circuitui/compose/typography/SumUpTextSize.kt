/*
 * Maps each text style of the typography scale, grouped by category and by size L, M or S, to a
 * font size and a line height. Every size object stores two pairs of values: one pair is used when
 * the brand refresh theme is applied, and the other is used otherwise. The fontSize and lineHeight
 * getters call isBrandRefreshThemeApplied() on every read rather than fixing a choice at
 * construction. That is why both getters are composable and must be read from composable code.
 */
package com.fenvevo.designlib.circuitui.compose.typography

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.fenvevo.designlib.circuitui.utils.isBrandRefreshThemeApplied

/**
 * Defines the standardized sizes of the SumUp typography system.
 * Each size contains size information of the corresponding text style.
 */
@Suppress("MagicNumber")
sealed class SumUpTextSize(
    private val currentFontSize: TextUnit,
    private val currentLineHeight: TextUnit,
    private val brandRefreshFontSize: TextUnit,
    private val brandRefreshLineHeight: TextUnit,
) {
    /**
     * Both branches only select among the values passed to the constructor. Because the theme
     * check runs on each access, no result is cached, and code outside a composable context cannot
     * read this property.
     */
    @get:Composable
    val fontSize: TextUnit get() =
        if (isBrandRefreshThemeApplied()) brandRefreshFontSize else currentFontSize

    /**
     * Runs the same check as fontSize, so both values come from one set for a given theme state.
     * For example, Body.M yields 16.sp over 22.sp normally and 17.sp over 24.sp with the refresh
     * applied.
     */
    @get:Composable
    val lineHeight: TextUnit get() =
        if (isBrandRefreshThemeApplied()) brandRefreshLineHeight else currentLineHeight

    /**
     * Each category is a sealed class and each size is a data object, so a when over a category
     * can be exhaustive and every size exists as a single instance.
     */
    sealed class Numeral(
        fontSize: TextUnit,
        lineHeight: TextUnit,
        brandRefreshFontSize: TextUnit,
        brandRefreshLineHeight: TextUnit,
    ) : SumUpTextSize(fontSize, lineHeight, brandRefreshFontSize, brandRefreshLineHeight) {
        /**
         * With the refresh applied, this size shrinks from 48.sp to 40.sp. Its line height drops
         * from 54.sp to 40.sp, equal to the font size.
         */
        data object L : Numeral(
            fontSize = 48.sp,
            lineHeight = 54.sp,
            brandRefreshFontSize = 40.sp,
            brandRefreshLineHeight = 40.sp,
        )

        data object M : Numeral(
            fontSize = 24.sp,
            lineHeight = 28.sp,
            brandRefreshFontSize = 25.sp,
            brandRefreshLineHeight = 28.sp,
        )

        data object S : Numeral(
            fontSize = 16.sp,
            lineHeight = 22.sp,
            brandRefreshFontSize = 17.sp,
            brandRefreshLineHeight = 24.sp,
        )
    }

    /**
     * All three Display sizes pass identical values for both sets, so the theme check never
     * changes their output.
     */
    sealed class Display(
        fontSize: TextUnit,
        lineHeight: TextUnit,
        brandRefreshFontSize: TextUnit,
        brandRefreshLineHeight: TextUnit,
    ) : SumUpTextSize(fontSize, lineHeight, brandRefreshFontSize, brandRefreshLineHeight) {
        data object L : Display(
            fontSize = 64.sp,
            lineHeight = 72.sp,
            brandRefreshFontSize = 64.sp,
            brandRefreshLineHeight = 72.sp,
        )

        data object M : Display(
            fontSize = 48.sp,
            lineHeight = 56.sp,
            brandRefreshFontSize = 48.sp,
            brandRefreshLineHeight = 56.sp,
        )

        data object S : Display(
            fontSize = 40.sp,
            lineHeight = 46.sp,
            brandRefreshFontSize = 40.sp,
            brandRefreshLineHeight = 46.sp,
        )
    }

    /**
     * In the refresh set, only L changes line height, from 36.sp to 34.sp. M and S only gain font
     * size, by 2.sp and 1.sp.
     */
    sealed class Headline(
        fontSize: TextUnit,
        lineHeight: TextUnit,
        brandRefreshFontSize: TextUnit,
        brandRefreshLineHeight: TextUnit,
    ) : SumUpTextSize(fontSize, lineHeight, brandRefreshFontSize, brandRefreshLineHeight) {
        data object L : Headline(
            fontSize = 32.sp,
            lineHeight = 36.sp,
            brandRefreshFontSize = 32.sp,
            brandRefreshLineHeight = 34.sp,
        )

        data object M : Headline(
            fontSize = 22.sp,
            lineHeight = 26.sp,
            brandRefreshFontSize = 24.sp,
            brandRefreshLineHeight = 26.sp,
        )

        data object S : Headline(
            fontSize = 18.sp,
            lineHeight = 22.sp,
            brandRefreshFontSize = 19.sp,
            brandRefreshLineHeight = 22.sp,
        )
    }

    sealed class Body(
        fontSize: TextUnit,
        lineHeight: TextUnit,
        brandRefreshFontSize: TextUnit,
        brandRefreshLineHeight: TextUnit,
    ) : SumUpTextSize(fontSize, lineHeight, brandRefreshFontSize, brandRefreshLineHeight) {
        data object L : Body(
            fontSize = 20.sp,
            lineHeight = 24.sp,
            brandRefreshFontSize = 20.sp,
            brandRefreshLineHeight = 26.sp,
        )

        data object M : Body(
            fontSize = 16.sp,
            lineHeight = 22.sp,
            brandRefreshFontSize = 17.sp,
            brandRefreshLineHeight = 24.sp,
        )

        data object S : Body(
            fontSize = 14.sp,
            lineHeight = 20.sp,
            brandRefreshFontSize = 15.sp,
            brandRefreshLineHeight = 20.sp,
        )
    }

    sealed class Compact(
        fontSize: TextUnit,
        lineHeight: TextUnit,
        brandRefreshFontSize: TextUnit,
        brandRefreshLineHeight: TextUnit,
    ) : SumUpTextSize(fontSize, lineHeight, brandRefreshFontSize, brandRefreshLineHeight) {
        /**
         * L is identical in both sets. M and S each gain 1.sp of font size while their line
         * heights stay the same.
         */
        data object L : Compact(
            fontSize = 18.sp,
            lineHeight = 24.sp,
            brandRefreshFontSize = 18.sp,
            brandRefreshLineHeight = 24.sp,
        )

        data object M : Compact(
            fontSize = 15.sp,
            lineHeight = 17.sp,
            brandRefreshFontSize = 16.sp,
            brandRefreshLineHeight = 17.sp,
        )

        data object S : Compact(
            fontSize = 13.sp,
            lineHeight = 15.sp,
            brandRefreshFontSize = 14.sp,
            brandRefreshLineHeight = 15.sp,
        )
    }
}
