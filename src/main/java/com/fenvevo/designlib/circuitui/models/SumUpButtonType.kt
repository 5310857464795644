/*
 * Gives each of three button variants the resource ids for its text color, background drawable and
 * pressed top inset. A separate text color and background are kept for the destructive look, while
 * the inset is shared by both looks. Only ids are stored, so real values depend on the resources
 * and theme they are resolved against.
 */
package com.fenvevo.designlib.circuitui.models

import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import com.fenvevo.designlib.circuitui.R

/**
 * Every property is a resource id, not a color, drawable or pixel value, and must be resolved
 * through Android resources before use.
 */
enum class SumUpButtonType(
    @ColorRes val textColorRes: Int,
    @ColorRes val textColorDestructiveRes: Int,
    @DrawableRes val backgroundRes: Int,
    @DrawableRes val backgroundDestructiveRes: Int,
    @DimenRes val topInsetPressedMargin: Int,
) {
    /**
     * Each entry follows the same pattern: its own normal and destructive color and background,
     * plus its own pressed inset dimension.
     */
    PRIMARY(
        textColorRes = R.color.sumup_btn_primary_text,
        textColorDestructiveRes = R.color.sumup_btn_primary_destructive_text,
        backgroundRes = R.drawable.sumup_btn_primary_background,
        backgroundDestructiveRes = R.drawable.sumup_btn_primary_destructive_background,
        topInsetPressedMargin = R.dimen.button_pressed_top_inset_spacing_primary,
    ),
    SECONDARY(
        textColorRes = R.color.sumup_btn_secondary_text,
        textColorDestructiveRes = R.color.sumup_btn_secondary_destructive_text,
        backgroundRes = R.drawable.sumup_btn_secondary_background,
        backgroundDestructiveRes = R.drawable.sumup_btn_secondary_destructive_background,
        topInsetPressedMargin = R.dimen.button_pressed_top_inset_spacing_secondary,
    ),
    TERTIARY(
        textColorRes = R.color.sumup_btn_tertiary_text,
        textColorDestructiveRes = R.color.sumup_btn_tertiary_destructive_text,
        backgroundRes = R.drawable.sumup_btn_tertiary_background,
        backgroundDestructiveRes = R.drawable.sumup_btn_tertiary_destructive_background,
        topInsetPressedMargin = R.dimen.button_pressed_top_inset_spacing_tertiary,
    ),
}
