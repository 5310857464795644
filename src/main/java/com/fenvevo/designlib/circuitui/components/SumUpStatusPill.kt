/*
 * A text view whose text colour and fully rounded background come from theme colour attributes
 * chosen by its style. The brand-refresh variants are used when that theme is applied.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.fenvevo.designlib.circuitui.models.SumUpStatusStyle
import com.fenvevo.designlib.circuitui.utils.ViewUtils
import com.fenvevo.designlib.circuitui.utils.isBrandRefreshThemeApplied

/** The View status pill: a text on a fully rounded background in the colours of its style. */
class SumUpStatusPill @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatTextView(context, attrs) {

    init {
        setStyle(SumUpStatusStyle.Neutral)
    }

    fun setStyle(style: SumUpStatusStyle) {
        // The theme is checked on each call, so the theme in effect when the style is set decides
        // which variant is used.
        val brandRefresh = context.isBrandRefreshThemeApplied()
        setTextColor(ViewUtils.getColorFromAttr(context, if (brandRefresh) style.brandRefreshPillContentColor else style.pillContentColor))
        background = GradientDrawable().apply {
            // GradientDrawable limits the radius to half the shorter side, so the largest float
            // gives fully round ends.
            cornerRadius = Float.MAX_VALUE
            setColor(ViewUtils.getColorFromAttr(context, if (brandRefresh) style.brandRefreshPillBackgroundColor else style.pillBackgroundColor))
        }
    }
}
