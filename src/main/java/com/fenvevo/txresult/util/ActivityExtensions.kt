package com.fenvevo.txresult.util

import android.app.Activity
import android.view.WindowManager

/** Lets the result screen resize above the soft keyboard instead of being covered by it. */
fun Activity.adjustLayout() {
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
}
