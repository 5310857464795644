/*
 * Click listener that forwards a click only when at least interval milliseconds have passed since
 * the last forwarded click.
 */
package com.fenvevo.core.ui.extensions

import android.view.View

class DebounceOnClickListener(
    private val interval: Long,
    private val listenerBlock: (View) -> Unit
) : View.OnClickListener {

    private var lastClickTime: Long  = 0

    override fun onClick(v: View) {
        val currentClickTime = System.currentTimeMillis()
        // Dropped clicks don't move lastClickTime: with interval 1000, clicks at 5000, 5600 and
        // 6000 run, skip and run.
        if (currentClickTime - lastClickTime >= interval) {
            lastClickTime = currentClickTime
            listenerBlock(v)
        }
    }
}
