/*
 * Focuses an EditText and asks the input method to show its soft keyboard.
 */
package com.fenvevo.designlib.circuitui.compose.extensions

import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.content.ContextCompat

fun EditText.showKeyboard() {
    // Runs later via post, on the view's UI thread queue.
    post {
        requestFocus()
        ContextCompat.getSystemService(
            this.context,
            InputMethodManager::class.java
        )?.showSoftInput(
            this,
            InputMethodManager.SHOW_IMPLICIT
        )
    }
}
