/*
 * A selectable list row that shows a title, an optional description, an optional trailing icon and
 * a radio button inside a ConstraintLayout. Tapping the row calls setChecked(true), which sets the
 * background color from a theme attribute and checks the radio button. Nothing here unchecks a
 * row, so a caller that groups rows must call setChecked(false) on the others. The radio button
 * and the trailing icon can each take their own listeners.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CompoundButton

import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible

import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.databinding.SumupRadioButtonListItemBinding
import com.fenvevo.designlib.circuitui.utils.ViewUtils

class SumUpRadioButtonItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private val binding: SumupRadioButtonListItemBinding =
        SumupRadioButtonListItemBinding.inflate(LayoutInflater.from(context), this)

    init {
        isClickable = true
        isFocusable = true
        // A click on the row only ever checks it and never toggles it off.
        setOnClickListener {
            setChecked(true)
        }
        setPadding(0, 0, 0, 0)
    }

    fun setTitle(title: CharSequence) {
        binding.itemTitle.text = title
        // Registers the row click handler again, replacing any listener a caller set through
        // setOnClickListener before calling setTitle.
        setOnClickListener { setChecked(true) }
    }

    fun setDescription(description: CharSequence?) {
        binding.itemDescription.text = description
        // Null or empty text hides the description so it takes no space.
        binding.itemDescription.visibility = if (description.isNullOrEmpty()) GONE else VISIBLE
    }

    fun setChecked(checked: Boolean) {
        val backgroundAttr = if (checked) {
            R.attr.circuitUi_tokens_background_Accent
        } else {
            R.attr.circuitUi_tokens_background_Transparent
        }
        // The color is resolved from the current theme on each call: the accent background token
        // when checked, a transparent one when not.
        this.setBackgroundColor(ViewUtils.getColorFromAttr(context, backgroundAttr))
        // Setting isChecked notifies a listener from setOnRadioButtonCheckedChangeListener only
        // when the state actually changes.
        binding.radioButton.isChecked = checked
    }

    fun setTrailingIcon(@DrawableRes drawableRes: Int, contentDescription: String?) {
        binding.trailingIcon.setImageResource(drawableRes)
        binding.trailingIcon.contentDescription = contentDescription
        // Passing Resources.ID_NULL hides the icon.
        binding.trailingIcon.isVisible = drawableRes != Resources.ID_NULL
    }

    fun setOnRadioButtonClickListener(listener: OnClickListener?) {
        binding.radioButton.setOnClickListener(listener)
    }

    fun setOnRadioButtonCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener?) {
        binding.radioButton.setOnCheckedChangeListener(listener)
    }

    fun setOnTrailingIconClickListener(listener: OnClickListener?) {
        binding.trailingIcon.setOnClickListener(listener)
    }

    fun setDividerVisibility(isVisible: Boolean) {
        binding.divider.visibility = if (isVisible) VISIBLE else GONE
    }
}
