/*
 * A horizontal row of a back arrow and a single-line text field that takes the remaining width.
 * The hint, text-change, focus and back-click hooks are passed straight to those two child views.
 */
package com.fenvevo.designlib.circuitui.components

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.widget.doAfterTextChanged as afterTextChanged

/** Search field with a back button in front of it. */
class SumUpSearchBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    private val backButton = ImageView(context).apply {
        setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
    }
    private val input = EditText(context).apply { isSingleLine = true }

    init {
        orientation = HORIZONTAL
        addView(backButton)
        addView(input, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    fun setHint(hint: String) {
        input.hint = hint
    }

    fun doAfterTextChanged(action: (Editable?) -> Unit) {
        // Each call adds another watcher, and earlier watchers keep running.
        input.afterTextChanged(action)
    }

    /** Focus is the text field's. */
    override fun setOnFocusChangeListener(listener: OnFocusChangeListener?) {
        // Focus changes belong to the input, so the View passed to the listener is the text field,
        // not this bar.
        input.onFocusChangeListener = listener
    }

    fun setOnBackClickedListener(listener: OnClickListener) {
        backButton.setOnClickListener(listener)
    }
}
