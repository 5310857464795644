/*
 * Pairs each badge style with its XML value and its look. contentColor is a theme attribute id
 * that must be resolved against a Context, not a colour; the background is a drawable resource.
 */
package com.fenvevo.designlib.circuitui.models

import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import com.fenvevo.designlib.circuitui.R

/** Badge styles; [attributeValue] is the `sumupBadgeStyle` XML value. */
enum class SumUpBadgeStyle(
    val attributeValue: Int,
    @AttrRes val contentColor: Int,
    @DrawableRes val backgroundDrawableRes: Int,
) {
    Neutral(0, R.attr.circuitUi_tokens_foreground_Normal, R.drawable.sumup_badge_neutral_background),
    Positive(1, R.attr.circuitUi_tokens_foreground_OnStrong, R.drawable.sumup_badge_positive_background),
}
