/*
 * Pairs each call-to-action type with its attrs enum value and the round icon resource it shows.
 */
package com.fenvevo.designlib.circuitui.models

import androidx.annotation.DrawableRes
import androidx.annotation.IntegerRes
import com.fenvevo.designlib.circuitui.R

enum class SumUpImageInputCTAType(
    @IntegerRes internal val attributeValue: Int,
    @DrawableRes val drawable: Int
) {
    /**
     * Uses -1 as its attribute value and 0 as its drawable, and 0 is not a valid resource id.
     */
    NONE(
        attributeValue = -1,
        drawable = 0
    ),
    EDIT(
        attributeValue = 0,
        drawable = R.drawable.sumup_ic_edit_round_32
    ),
    ADD(
        attributeValue = 1,
        drawable = R.drawable.sumup_ic_add_round_32
    )
}
