package com.fenvevo.designlib.circuitui.models

/** List item styles; [attributeValue] is the `sumupListItemStyle` XML value, [background] the item's drawable. */
enum class SumUpListItemStyle(val attributeValue: Int, @androidx.annotation.DrawableRes val background: Int) {
    Plain(0, com.fenvevo.designlib.circuitui.R.drawable.sumup_list_item_background),
    Inset(1, com.fenvevo.designlib.circuitui.R.drawable.sumup_list_item_inset_background),
}

/** Whether an inset list item shows its trailing part; [attributeValue] is the `sumupListItemTrailingVisibility` XML value. */
enum class SumUpListItemInsetTrailingVisibility(val attributeValue: Int) {
    VISIBLE(0), GONE(1);

    val isVisible: Boolean get() = this == VISIBLE
}

/** Order of a multi-line item's two texts; [attributeValue] is the `sumupMultilineContentStyle` XML value. */
enum class SumUpMultilineContentStyle(val attributeValue: Int) { PAIR(0), PAIR_INVERTED(1) }

/** Styles of the indeterminate indicator. */
enum class SumUpIndeterminateStyle(@androidx.annotation.AttrRes internal val color: Int) {
    Neutral(com.fenvevo.designlib.circuitui.R.attr.circuitUi_tokens_foreground_Subtle),
}
