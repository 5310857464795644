/*
 * An ArrayAdapter of strings for a select control, whose dropdown rows are drawn differently for
 * the chosen position: accent colour, highlight text style and a tinted tick icon. setItems
 * replaces the contents, can put a placeholder at index 0 and resets the selection.
 * getDropDownView reads selectedItem on every bind, so callers must set it before the dropdown
 * redraws.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.extensions.getAttrColor

class SumUpSelectAdapter(context: Context) :
    ArrayAdapter<String>(context, R.layout.sumup_select_view, mutableListOf<String>()) {
    /**
     * Adapter position of the highlighted row, counting the placeholder; after setItems it is 0,
     * which is the placeholder when one was given.
     */
    var selectedItem = 0
    private val tickDrawable: Drawable? =
        ResourcesCompat.getDrawable(context.resources, R.drawable.sumup_ic_checkmark_16, null)
    private val primaryColor = context.getAttrColor(R.attr.circuitUi_tokens_foreground_Accent)
    private val bodyColor = context.getAttrColor(R.attr.sumupColorBody)
    private var placeholderValue: String? = null

    init {
        // The tick is one shared drawable, and getDropDownView tints it again each time it is
        // shown on the selected row.
        tickDrawable?.let { DrawableCompat.setTint(it, primaryColor) }
    }

    fun setItems(newItems: List<String>, placeholderValue: String? = null) {
        this.placeholderValue = placeholderValue
        clear()
        // The placeholder takes index 0, so real items start at position 1 when it is present.
        placeholderValue?.let {
            add(it)
        }
        addAll(newItems)
        selectedItem = 0
        notifyDataSetChanged()
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The placeholder is kept as the first item but hidden from the dropdown
        if (placeholderValue != null && position == 0) {
            return TextView(context).apply {
                // A zero-height, untagged view keeps the placeholder out of sight, and because it
                // has no tag it is never reused for a real row.
                height = 0
            }
        }

        // Only reuse views that were inflated as dropdown items (tagged with true)
        val view = if (convertView?.tag == true) {
            convertView
        } else {
            LayoutInflater.from(context).inflate(R.layout.sumup_select_dropdown_view, parent, false)
        }

        // The cast needs the dropdown layout's root view to be an AppCompatTextView.
        return (view as AppCompatTextView).apply {
            // A reused row may come from any earlier position, so every visual property below is
            // set again on each bind.
            visibility = View.VISIBLE
            text = getItem(position)
            val isSelected = position == selectedItem
            setTextAppearance(if (isSelected) R.style.SumUpTextBody_1_Highlight else R.style.SumUpTextBody_1)
            val color = if (isSelected) primaryColor else bodyColor
            setTextColor(color)
            isActivated = isSelected
            val icon = if (isSelected) tickDrawable else null
            icon?.let { DrawableCompat.setTint(it, color) }
            setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null)
            // The tag marks this view as safe to reuse in later calls.
            tag = true
            parent.isVerticalScrollBarEnabled = false
        }
    }
}
