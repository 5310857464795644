/*
 * A vertical column of tab views built from a count or from items, with one selected index shared
 * by the click handlers and setSelectedIndex. Each click reports the tab's index and whether it
 * differed from the previous selection.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/** The side navigation's column of tabs, each an icon over a label; one tab is selected. */
class SumUpContextualNavigation @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    data class Item(val label: String? = null, val icon: Drawable? = null)

    private var onTabClickedListener: ((index: Int, hasChanged: Boolean) -> Unit)? = null
    /**
     * -1 means no tab is selected, which holds again after each rebuild.
     */
    private var selectedIndex = -1

    init {
        orientation = VERTICAL
    }

    fun setItems(vararg items: Item) {
        // The children are rebuilt first, so the indexes used below exist. A null label or icon
        // leaves that tab without it.
        setItemCount(items.size)
        items.forEachIndexed { index, item ->
            item.label?.let { setItemLabelAt(index, it) }
            item.icon?.let { setItemIconAt(index, it) }
        }
    }

    fun setItemCount(count: Int) {
        removeAllViews()
        selectedIndex = -1
        repeat(count) { index ->
            addView(TextView(context).apply {
                gravity = Gravity.CENTER
                setOnClickListener {
                    // This is read before the selection moves, so clicking the tab that is already
                    // selected reports false.
                    val hasChanged = index != selectedIndex
                    setSelectedIndex(index)
                    onTabClickedListener?.invoke(index, hasChanged)
                }
            })
        }
    }

    /**
     * An index with no child throws, because the missing child cannot be cast to TextView.
     */
    fun setItemLabelAt(index: Int, label: String) {
        (getChildAt(index) as TextView).text = label
    }

    fun setItemIconAt(index: Int, icon: Drawable) {
        (getChildAt(index) as TextView).setCompoundDrawablesRelativeWithIntrinsicBounds(null, icon, null, null)
    }

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
        // An index out of range deselects every tab but is still stored as the selection.
        for (i in 0 until childCount) getChildAt(i).isSelected = i == index
    }

    fun setOnTabClickedListener(listener: (index: Int, hasChanged: Boolean) -> Unit) {
        onTabClickedListener = listener
    }
}
