/*
 * Builds a horizontal row of checkable chips from a list of models and reports which chips are
 * checked after each tap. The type decides whether a tap clears the other chips or leaves them
 * alone, and every checked chip gets the wider border. The type and the horizontal-wrap flag are
 * read from XML attributes and can be changed later. setItems reads the wrap flag only while it
 * builds the chips, so set that flag first; the type is read on each click.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.view.children

import com.google.android.material.chip.Chip
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.utils.ViewUtils

class SumUpSelector @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * An Active model starts checked and a Disabled model starts disabled.
     */
    data class Model(val text: String, val state: State = State.Default)

    enum class State {
        Default,
        Disabled,
        Active
    }

    enum class Type {
        SINGLE_SELECT,
        MULTI_SELECT
    }

    private val innerSpacing = resources.getDimensionPixelSize(R.dimen.sumup_selector_inner_spacing)
    private val borderWidth = ViewUtils.obtainDimenAttributeValueInPx(
        context,
        R.attr.circuitUi_tokens_border_width_Kilo
    )
    private val selectedBorderWidth = ViewUtils.obtainDimenAttributeValueInPx(
        context,
        R.attr.circuitUi_tokens_border_width_Mega
    )
    private val borderRadius = ViewUtils.obtainDimenAttributeValueInPx(
        context,
        R.attr.circuitUi_tokens_corner_radius_Byte
    )

    /**
     * Called after every click with the child indexes of the checked chips, in order, for example
     * [0, 2].
     */
    var onSelectionChanged: (List<Int>) -> Unit = {}
    var type: Type = Type.SINGLE_SELECT
    var wrapContentHorizontally = false

    init {
        val typedAttributes =
            context.theme.obtainStyledAttributes(attrs, R.styleable.SumUpSelector, defStyleAttr, 0)
        // The integer attribute indexes Type by ordinal, so 0 means SINGLE_SELECT and 1 means
        // MULTI_SELECT.
        type = Type.values()[typedAttributes.getInteger(
            R.styleable.SumUpSelector_sumupSelectorType,
            Type.SINGLE_SELECT.ordinal
        )]
        wrapContentHorizontally =
            typedAttributes.getBoolean(R.styleable.SumUpSelector_sumupSelectorWrapHorizontally, false)
        typedAttributes.recycle()
    }

    fun setItems(items: List<Model>) {
        // Old chips are removed so that child indexes match positions in the new list.
        removeAllViews()
        items.forEachIndexed { index, model ->
            val chip = LayoutInflater.from(context).inflate(R.layout.sumup_selector_item, this, false) as Chip
            chip.text = model.text
            chip.setTextAppearanceResource(R.style.SumUpTextBody_1)
            chip.isEnabled = model.state != State.Disabled
            chip.isCheckable = true
            chip.chipIcon = null
            chip.textAlignment = View.TEXT_ALIGNMENT_CENTER
            chip.chipStrokeWidth = borderWidth
            chip.chipCornerRadius = borderRadius
            // A checkable Chip toggles its own checked state before this listener runs, so
            // isChecked already reflects the tap.
            chip.setOnClickListener {
                selectItem(index)
                // Report the indices of all currently checked chips
                val selected = children
                    .filter { it is Chip && it.isChecked }
                    .map { indexOfChild(it) }
                    .toList()
                onSelectionChanged(selected)
            }

            val layoutParams = if (wrapContentHorizontally) {
                LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            } else {
                // With zero width and a weight of 1, the chips share the row equally; three chips
                // each get about a third of the width, minus the margins.
                LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            }

            // A margin goes between chips only, not after the last one.
            if (index < items.lastIndex) {
                layoutParams.setMarginEnd(innerSpacing)
            }

            if (model.state == State.Active) {
                select(chip)
            }

            addView(chip, layoutParams)
        }
    }

    private fun selectItem(position: Int) {
        when (type) {
            // The tapped chip is forced checked, even when it was already checked and the tap
            // toggled it off, and all other chips are cleared, so exactly one stays checked.
            Type.SINGLE_SELECT -> onEachChipAfterClick { index, chip ->
                if (index == position) select(chip) else deselect(chip)
            }
            // The checked state is left as the tap toggled it; only the border width is made to
            // match.
            Type.MULTI_SELECT -> onEachChipAfterClick { _, chip ->
                chip.chipStrokeWidth =
                    if (chip.isChecked) selectedBorderWidth else borderWidth
            }
        }
    }

    private fun onEachChipAfterClick(action: (index: Int, chip: Chip) -> Unit) {
        for (index in 0 until childCount) {
            // The cast assumes every child is a Chip, which holds while setItems is the only thing
            // that adds children.
            action(index, getChildAt(index) as Chip)
        }
    }

    private fun deselect(chip: Chip) {
        chip.isChecked = false
        chip.chipStrokeWidth = borderWidth
    }

    private fun select(chip: Chip) {
        chip.isChecked = true
        chip.chipStrokeWidth = selectedBorderWidth
    }
}
