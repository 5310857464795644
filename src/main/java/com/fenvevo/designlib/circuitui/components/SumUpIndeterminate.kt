/*
 * A View whose only content is an oval background, filled with the colour its style resolves from
 * the theme.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import com.fenvevo.designlib.circuitui.models.SumUpIndeterminateStyle
import com.fenvevo.designlib.circuitui.utils.ViewUtils

/** The View indeterminate status: a dot in the colour of its [style]. */
class SumUpIndeterminate @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    var style: SumUpIndeterminateStyle = SumUpIndeterminateStyle.Neutral
        set(value) {
            field = value
            // Each assignment builds a new drawable, with the colour resolved from the context at
            // that moment.
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(ViewUtils.getColorFromAttr(context, value.color))
            }
        }

    init {
        // The self-assignment runs the setter, so the default style's dot is drawn from
        // construction on.
        style = style
    }
}
