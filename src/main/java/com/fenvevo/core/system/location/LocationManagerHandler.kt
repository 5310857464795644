/*
 * Declares the Handler-style operations for dispatching, cancelling and delaying integer-coded
 * messages.
 */
package com.fenvevo.core.system.location

import android.os.Message

interface LocationManagerHandler {

    fun handleMessage(msg: Message)

    fun removeMessages(what: Int)

    fun sendEmptyMessageDelayed(what: Int, delayMillis: Long) : Boolean
}
