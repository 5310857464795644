/*
 * Lists four banner styles, each holding the integer from an attrs enum and two theme attributes
 * for its background and content colors. The attributes are resolved against the current theme,
 * not stored as fixed colors. from() turns an attrs value back into a style.
 */
package com.fenvevo.designlib.circuitui.models

import androidx.annotation.AttrRes
import androidx.annotation.IntegerRes
import com.fenvevo.designlib.circuitui.R

enum class SumUpNotificationBannerStyle(
    @IntegerRes internal val attributeValue: Int, // to parse from attrs enum
    /**
     * [ColorInt] must be processed as resources, because it depends on currently selected theme
     */
    @AttrRes internal val backgroundColorAttrRes: Int,
    @AttrRes internal val contentColorAttrRes: Int,
) {
    System(
        attributeValue = 0,
        backgroundColorAttrRes = R.attr.circuitUi_tokens_background_Accent,
        contentColorAttrRes = R.attr.circuitUi_tokens_foreground_Normal
    ),
    Promotional(
        attributeValue = 1,
        backgroundColorAttrRes = R.attr.circuitUi_tokens_background_Subtle,
        contentColorAttrRes = R.attr.circuitUi_tokens_foreground_Normal
    ),
    SystemOnStrong(
        attributeValue = 2,
        backgroundColorAttrRes = R.attr.circuitUi_tokens_background_Normal_OnStrong,
        contentColorAttrRes = R.attr.circuitUi_tokens_foreground_OnStrong
    ),
    /**
     * Has the same two color attributes as SystemOnStrong; only its attribute value differs.
     */
    PromotionalOnStrong(
        attributeValue = 3,
        backgroundColorAttrRes = R.attr.circuitUi_tokens_background_Normal_OnStrong,
        contentColorAttrRes = R.attr.circuitUi_tokens_foreground_OnStrong
    );

    companion object {
        /**
         * first throws NoSuchElementException when no entry has the given value, for example 4.
         */
        fun from(attributeValue: Int) = entries.first { it.attributeValue == attributeValue }
    }
}
