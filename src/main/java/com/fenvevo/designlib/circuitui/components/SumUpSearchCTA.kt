/*
 * A search call-to-action that inflates its layout into this FrameLayout and fills the tv_search
 * text view from the sumupLabel attribute.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView

import com.fenvevo.designlib.circuitui.R

class SumUpSearchCTA @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.sumup_search_cta, this)

        val attributes = context.theme.obtainStyledAttributes(attrs, R.styleable.SumUpSearchCTA, defStyleAttr, 0)
        try {
            // requireViewById throws if the layout has no tv_search; an absent sumupLabel gives
            // null, which leaves the text empty.
            val textView: TextView = requireViewById(R.id.tv_search)
            textView.text = attributes.getString(R.styleable.SumUpSearchCTA_sumupLabel)
        } finally {
            attributes.recycle()
        }
    }
}
