/*
 * Overload that wraps the block in a DebounceOnClickListener, so taps closer than debounceInterval
 * milliseconds are ignored.
 */
package com.fenvevo.core.ui.extensions

import android.view.View

internal const val DEBOUNCE_CLICK_INTERVAL = 1000L

fun View.setOnClickListener(debounceInterval: Long, listenerBlock: (View) -> Unit) {
  setOnClickListener(DebounceOnClickListener(debounceInterval, listenerBlock))
}
