/*
 * Wraps a Compose SpanStyle in an inline value class, so callers can set only color, font weight,
 * font style and text decoration. The two public constructors fill the same fields, one from a
 * Compose Color and one from an Android color int. The wrapped style is visible only inside the
 * module.
 */
package com.fenvevo.designlib.circuitui.components.text.model

import androidx.annotation.ColorInt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.unit.TextUnit

import com.fenvevo.designlib.circuitui.compose.typography.SumUpTextDecoration

/**
 * The primary constructor is private, so every instance comes through a secondary constructor.
 * Font size is therefore always unspecified, and of the type scale only its weight reaches the
 * style.
 */
@JvmInline
value class SumUpSpanStyle private constructor(
    internal val spanStyle: SpanStyle,
) {
    /**
     * A null decoration or typeScale leaves the matching SpanStyle fields null, meaning unset. In
     * the int form, 0xFFFF0000.toInt() becomes opaque red.
     */
    constructor(
        color: Color = Color.Unspecified,
        decoration: SumUpTextDecoration? = null,
        typeScale: SumUpTypeScale? = null,
    ) : this(
        SpanStyle(
            color = color,
            fontSize = TextUnit.Unspecified,
            fontWeight = typeScale?.weight?.fontWeight,
            fontStyle = decoration?.fontStyle,
            textDecoration = decoration?.textDecoration,
        ),
    )

    // A color int of 0 is treated as "no color".
    constructor(
        @ColorInt color: Int? = null,
        decoration: SumUpTextDecoration? = null,
        typeScale: SumUpTypeScale? = null,
    ) : this(
        SpanStyle(
            color = color?.takeIf { it != 0 }?.let { Color(it) } ?: Color.Unspecified,
            fontSize = TextUnit.Unspecified,
            fontWeight = typeScale?.weight?.fontWeight,
            fontStyle = decoration?.fontStyle,
            textDecoration = decoration?.textDecoration,
        ),
    )

    /**
     * Shows the wrapped SpanStyle inside the wrapper's name.
     */
    override fun toString(): String = "SumUpSpanStyle(style=$spanStyle)"
}
