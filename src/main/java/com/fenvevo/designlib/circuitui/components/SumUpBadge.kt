/*
 * Badge text view whose text colour and background come from a SumUpBadgeStyle. The constructor
 * reads the style from the sumupBadgeStyle XML attribute. setupView then applies the text
 * appearance, minimum size, centring, style, padding and a three-character text limit. setStyle
 * can restyle the badge afterwards.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.core.widget.TextViewCompat
import com.google.android.material.textview.MaterialTextView
import com.fenvevo.android.logging.Log
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.models.SumUpBadgeStyle
import com.fenvevo.designlib.circuitui.utils.ViewUtils

@Suppress("TooManyFunctions")
class SumUpBadge @JvmOverloads constructor(
    context: Context,
    attributes: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MaterialTextView(context, attributes, defStyleAttr) {

    private var badgeStyle: SumUpBadgeStyle = SumUpBadgeStyle.Neutral

    init {
        context.theme
            .obtainStyledAttributes(
                attributes,
                R.styleable.SumUpBadge,
                defStyleAttr,
                0
            ).run {
                try {
                    // The stored integer is matched against each style's attributeValue; an
                    // unknown value falls back to Neutral, and a missing attribute yields
                    // Neutral's own value.
                    badgeStyle = getInt(
                        R.styleable.SumUpBadge_sumupBadgeStyle,
                        badgeStyle.attributeValue
                    ).let { style ->
                        SumUpBadgeStyle.values().firstOrNull { it.attributeValue == style }
                    } ?: SumUpBadgeStyle.Neutral
                } finally {
                    // The TypedArray is recycled in finally so it is released even if reading
                    // throws.
                    recycle()
                }
            }
        setupView()
    }

    private fun setupView() {
        TextViewCompat.setTextAppearance(this, R.style.SumUpTextBadgeLabel)
        // 24 dp converted to pixels for the current density, e.g. 72 px at density 3.
        minHeight = ViewUtils.dpToPx(resources, MinDimensionInDp).toInt()
        minWidth = ViewUtils.dpToPx(resources, MinDimensionInDp).toInt()
        gravity = Gravity.CENTER
        setStyle(badgeStyle)
        setPaddingRelative(
            resources.getDimensionPixelSize(R.dimen.sumup_status_badge_padding),
            0,
            resources.getDimensionPixelSize(R.dimen.sumup_status_badge_padding),
            0
        )
        setMaxTextLength()
    }

    fun setStyle(style: SumUpBadgeStyle) {
        setTextColor(ViewUtils.getColorFromAttr(context, style.contentColor))
        background =
            ViewUtils.getDrawable(context, style.backgroundDrawableRes)
    }

    @Suppress("MagicNumber")
    private fun setMaxTextLength() {
        // Text longer than three characters is logged as an error and cut to its first three, e.g.
        // "1234" becomes "123".
        if (text.length > 3) {
            val errorMessage = "Badge text cannot exceed 3 characters"
            Log.e(errorMessage)
            text = text.take(3)
        }
    }

    companion object {
        private const val MinDimensionInDp = 24
    }
}
