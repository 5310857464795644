package com.fenvevo.designlib.soloui.extensions

import android.widget.TextView

/** Shows [value] in this TextView; null clears it. */
fun TextView.text(value: String?) {
    text = value
}
