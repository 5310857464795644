/*
 * EditText helpers for null-safe text, length limits, keyboard suppression, cursor placement and
 * showing the keyboard.
 */
package com.fenvevo.core.ui.extensions

import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.content.ContextCompat

val Editable?.text: String
    get() = this?.let { this.toString() }.orEmpty()

/**
 * Replaces any existing input filters with the single length filter; require throws
 * IllegalArgumentException for values below 1.
 */
fun EditText.maxLength(maxLength: Int) {
    require(maxLength >= 1) { "The maxLength parameter cannot be less than 1" }

    filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
}

fun EditText.preventSoftInputKeyboardFromShowingUp() {
    setOnTouchListener { _, event ->
        val inputType = this.inputType
        // With TYPE_NULL the touch is still handled for focus and cursor, but no soft keyboard is
        // requested; the old type is then restored and the event consumed.
        this.inputType = InputType.TYPE_NULL
        this.onTouchEvent(event)
        this.inputType = inputType
        true
    }
}

fun EditText.setTextAndSelectEnd(text: CharSequence) {
    setText(text)
    setSelection(text.length)
}

fun EditText.showKeyboard() {
    // Posting defers the focus and keyboard request to a later main-thread message.
    post {
        requestFocus()
        ContextCompat.getSystemService(context, InputMethodManager::class.java)
            ?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    }
}
