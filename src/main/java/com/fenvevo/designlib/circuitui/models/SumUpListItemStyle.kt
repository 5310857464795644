package com.fenvevo.designlib.circuitui.models

/** List item styles; [attributeValue] is the `sumupListItemStyle` XML value. */
enum class SumUpListItemStyle(val attributeValue: Int) { Plain(0), Inset(1) }

/** Whether an inset list item shows its trailing part; [attributeValue] is the `sumupListItemTrailingVisibility` XML value. */
enum class SumUpListItemInsetTrailingVisibility(val attributeValue: Int) { VISIBLE(0), GONE(1) }

/** Order of a multi-line item's two texts; [attributeValue] is the `sumupMultilineContentStyle` XML value. */
enum class SumUpMultilineContentStyle(val attributeValue: Int) { PAIR(0), PAIR_INVERTED(1) }

/** Styles of the indeterminate indicator. */
enum class SumUpIndeterminateStyle(@androidx.annotation.AttrRes internal val color: Int) {
    Neutral(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_foreground_Subtle),
}
