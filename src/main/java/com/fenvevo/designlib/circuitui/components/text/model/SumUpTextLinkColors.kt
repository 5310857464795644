/*
 * Holds the colors a link uses at rest and when focused, hovered or pressed. toTextLinkStyles
 * reads these, and any color left at Color.Unspecified stays unset in the resulting styles.
 */
package com.fenvevo.designlib.circuitui.components.text.model

import androidx.annotation.ColorInt
import androidx.compose.ui.graphics.Color

data class SumUpTextLinkColors(
    val color: Color = Color.Unspecified,
    val focusedColor: Color = Color.Unspecified,
    val hoveredColor: Color = Color.Unspecified,
    val pressedColor: Color = Color.Unspecified,
) {
    /**
     * This is the color int form, where null maps to Color.Unspecified. Unlike SumUpSpanStyle, a 0
     * is kept and becomes Color(0), fully transparent black. For example, 0xFF0000FF.toInt() gives
     * opaque blue.
     */
    constructor(
        @ColorInt
        color: Int? = null,
        @ColorInt
        focusedColor: Int? = null,
        @ColorInt
        hoveredColor: Int? = null,
        @ColorInt
        pressedColor: Int? = null,
    ) : this(
        color = color?.let { Color(it) } ?: Color.Unspecified,
        focusedColor = focusedColor?.let { Color(it) } ?: Color.Unspecified,
        hoveredColor = hoveredColor?.let { Color(it) } ?: Color.Unspecified,
        pressedColor = pressedColor?.let { Color(it) } ?: Color.Unspecified,
    )
}
