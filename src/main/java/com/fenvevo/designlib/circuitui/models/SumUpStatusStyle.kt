/*
 * Gives each status style its XML value and five theme colour attributes: an icon tint, a pill
 * content and background pair, and a second pair for the brand refresh. Every colour is an
 * attribute id, so it has to be resolved against a theme before use. Here attributeValue equals
 * each entry's ordinal, from 0 to 4.
 */
package com.fenvevo.designlib.circuitui.models

import androidx.annotation.AttrRes
import com.fenvevo.designlib.circuitui.R

/**
 * Status styles of the View status line and pill; [attributeValue] is the `sumupStatusStyle` XML
 * value. The colours are theme attributes, one pair per theme (the brand refresh has its own).
 */
enum class SumUpStatusStyle(
    val attributeValue: Int,
    @AttrRes val iconTintColor: Int,
    @AttrRes val pillContentColor: Int,
    @AttrRes val pillBackgroundColor: Int,
    @AttrRes val brandRefreshPillContentColor: Int,
    @AttrRes val brandRefreshPillBackgroundColor: Int,
) {
    /**
     * Neutral is the only style whose standard and brand refresh pills share one pair: Normal
     * foreground on the Highlight background.
     */
    Neutral(0, R.attr.circuitUi_tokens_foreground_Subtle, R.attr.circuitUi_tokens_foreground_Normal, R.attr.circuitUi_tokens_background_Highlight, R.attr.circuitUi_tokens_foreground_Normal, R.attr.circuitUi_tokens_background_Highlight),
    /**
     * In the coloured styles, the standard pill puts OnStrong text on a Strong background. The
     * brand refresh pill puts the status foreground on the non-Strong background; for Confirm,
     * that is Success on Success.
     */
    Confirm(1, R.attr.circuitUi_tokens_foreground_Success, R.attr.circuitUi_tokens_foreground_OnStrong, R.attr.circuitUi_tokens_background_Success_Strong, R.attr.circuitUi_tokens_foreground_Success, R.attr.circuitUi_tokens_background_Success),
    Notify(2, R.attr.circuitUi_tokens_foreground_Warning, R.attr.circuitUi_tokens_foreground_OnStrong, R.attr.circuitUi_tokens_background_Warning_Strong, R.attr.circuitUi_tokens_foreground_Warning, R.attr.circuitUi_tokens_background_Warning),
    Alert(3, R.attr.circuitUi_tokens_foreground_Danger, R.attr.circuitUi_tokens_foreground_OnStrong, R.attr.circuitUi_tokens_background_Danger_Strong, R.attr.circuitUi_tokens_foreground_Danger, R.attr.circuitUi_tokens_background_Danger),
    Promo(4, R.attr.circuitUi_tokens_foreground_Promo, R.attr.circuitUi_tokens_foreground_OnStrong, R.attr.circuitUi_tokens_background_Promo_Strong, R.attr.circuitUi_tokens_foreground_Promo, R.attr.circuitUi_tokens_background_Promo),
}
