/*
 * A radio list view: setup inflates one SumUpRadioButtonItem row per item into an inner
 * RadioGroup, and row i is matched to items[i] by position. Selection lives in two places, each
 * item's mutable selected flag and each row's checked state, and the click listeners, the
 * checked-change listener and setSelectedItem update both together. Before setup runs, the getters
 * return null.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.models.SumUpRadioItem
import kotlin.LazyThreadSafetyMode

class SumUpRadioGroup @JvmOverloads constructor(
    context: Context,
    attributes: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attributes, defStyleAttr) {

    private var items: List<SumUpRadioItem>? = null
    /**
     * The lazy holder does no locking, and requireViewById throws if the id is absent, so the
     * first access must come after the init block has inflated the layout.
     */
    private val radioGroup: RadioGroup by lazy(LazyThreadSafetyMode.NONE) {
        requireViewById(R.id.radio_buttons_view_group)
    }
    private val layoutInflater: LayoutInflater by lazy { LayoutInflater.from(context) }

    init {
        inflate(context, R.layout.sumup_radio_group, this)
    }

    fun setup(
        items: List<SumUpRadioItem>,
        hideLastDivider: Boolean = false,
        onRadioButtonClicked: ((SumUpRadioItem) -> Unit)? = null,
        onCheckedChange: (SumUpRadioItem) -> Unit,
    ) {
        this.items = items
        // Clearing the old rows lets setup be called again without appending rows, which keeps
        // child indices equal to item indices.
        radioGroup.removeAllViews()

        // Rows are built from the validated list, which holds at most one selected item.
        validateItems(items).forEachIndexed { index, item ->
            val radioButton = layoutInflater.inflate(
                R.layout.sumup_radio_item,
                radioGroup,
                false,
            ) as SumUpRadioButtonItem
            with(radioButton) {
                setTitle(item.title)
                setDescription(item.description)
                setChecked(item.selected)
                setOnClickListener {
                    onRadioButtonClicked?.invoke(item)
                    setSelectedItem(index)
                }
                setOnRadioButtonClickListener {
                    onRadioButtonClicked?.invoke(item)
                    // The button has already checked itself and marked the item as selected.
                    if (!item.selected) {
                        setSelectedItem(index)
                    }
                }

                // Unchecks every row and clears every flag by position before marking this one,
                // which relies on childCount matching items.size.
                setOnRadioButtonCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        for (i in 0 until radioGroup.childCount) {
                            (radioGroup.getChildAt(i) as? SumUpRadioButtonItem)?.setChecked(false)
                            items[i].selected = false
                        }
                        item.selected = true
                        this.setChecked(true)
                        onCheckedChange.invoke(item)
                    }
                }

                setTrailingIcon(
                    drawableRes = item.trailingIconRes,
                    contentDescription = item.trailingIconContentDescription,
                )
                setOnTrailingIconClickListener {
                    item.trailingIconClickedListener.invoke(it, item)
                }

                val isLast = index == items.lastIndex
                // The divider is hidden only on the last row and only when hideLastDivider is
                // true, e.g. three items with the flag set show dividers on rows 0 and 1.
                setDividerVisibility(!isLast || !hideLastDivider)
            }
            radioGroup.addView(radioButton)
        }
    }

    fun getSelectedItem(): SumUpRadioItem? = items?.find { it.selected }

    /**
     * Returns -1 when nothing is selected, because no id matches, and null only before setup.
     */
    fun getSelectedItemIndex(): Int? = items?.indexOfFirst { it.id == getSelectedItem()?.id }

    /**
     * Change the selected item by index
     *
     * @param itemIndex The index of the item to select
     *
     * Note: The item will be selected if the index is valid
     */
    fun setSelectedItem(itemIndex: Int) {
        // Only the upper bound is checked; with no items the size is 0, so every non-negative
        // index is ignored.
        if (itemIndex >= (items?.size ?: 0)) {
            return
        }
        disableSelectedItem()
        enableItem(itemIndex)
    }

    /**
     * Change the selected item by id
     *
     * @param itemId The id of the item to select
     *
     * Note: The item will be selected if an item with the same id is found
     *
     * Note: If no item with the same id is found, no item will be selected
     */
    fun setSelectedItem(itemId: String) {
        // If no id matches, indexOfFirst gives -1, so the current selection is cleared and
        // enableItem selects nothing, because getOrNull and getChildAt both yield null for -1.
        items?.indexOfFirst { it.id == itemId }?.let { index ->
            disableSelectedItem()
            enableItem(index)
        }
    }

    private fun disableSelectedItem() {
        // The row to uncheck is found through the selected flag, so flags and rows must already
        // agree.
        getSelectedItemIndex()?.let { index ->
            getSelectedItem()?.selected = false
            (radioGroup.getChildAt(index) as? SumUpRadioButtonItem)?.setChecked(false)
        }
    }

    private fun enableItem(index: Int) {
        items?.getOrNull(index)?.selected = true
        (radioGroup.getChildAt(index) as? SumUpRadioButtonItem)?.setChecked(true)
    }

    private fun validateItems(items: List<SumUpRadioItem>): List<SumUpRadioItem> {
        val selectedItemsCount = items.count { it.selected }
        if (selectedItemsCount > 1) {
            // Keeps only the first selected item, e.g. flags false, true, true become false, true,
            // false.
            val firstSelectedItem = items.first { it.selected }
            items.forEachIndexed { index, item ->
                item.selected = index == items.indexOf(firstSelectedItem)
            }
        }

        return items
    }
}
