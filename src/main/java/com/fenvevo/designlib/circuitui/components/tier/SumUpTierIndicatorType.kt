/*
 * Defines each tier type's illustration drawable and its rendered width and height for each
 * indicator size, and the composable reads all three through the sealed base.
 */
package com.fenvevo.designlib.circuitui.components.tier

import androidx.annotation.DrawableRes
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.fenvevo.designlib.circuitui.R

sealed class SumUpTierIndicatorType(
    @DrawableRes internal val illustrationResourceId: Int,
) {
    data object Plus : SumUpTierIndicatorType(
        illustrationResourceId = R.drawable.sumup_ill_tier_indicator_plus,
    ) {
        /**
         * With no else branch, a new size constant fails to compile until every type gives it a
         * width and a height; Plus at M renders 49 by 22 dp.
         */
        override fun getWidth(size: SumUpTierIndicatorSize): Dp = when (size) {
            SumUpTierIndicatorSize.S -> 36.dp
            SumUpTierIndicatorSize.M -> 49.dp
            SumUpTierIndicatorSize.L -> 63.dp
        }

        override fun getHeight(size: SumUpTierIndicatorSize): Dp = when (size) {
            SumUpTierIndicatorSize.S -> 16.dp
            SumUpTierIndicatorSize.M -> 22.dp
            SumUpTierIndicatorSize.L -> 28.dp
        }
    }

    abstract internal fun getWidth(size: SumUpTierIndicatorSize): Dp
    abstract internal fun getHeight(size: SumUpTierIndicatorSize): Dp
}
