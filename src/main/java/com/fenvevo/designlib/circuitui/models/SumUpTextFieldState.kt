package com.fenvevo.designlib.circuitui.models

/** Text field states. */
enum class SumUpTextFieldState { DEFAULT, ERROR, DISABLED }

/** The keyboard action of a text field, as an EditorInfo IME action. */
enum class SumUpTextFieldAction(val imeAction: Int) {
    DONE(android.view.inputmethod.EditorInfo.IME_ACTION_DONE),
    NEXT(android.view.inputmethod.EditorInfo.IME_ACTION_NEXT),
}
