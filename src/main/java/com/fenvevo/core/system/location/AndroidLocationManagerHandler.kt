/*
 * Schedules and dispatches delayed messages for an AndroidLocationManager on the main thread.
 * sendEmptyMessageDelayed posts to a main-looper Handler, whose callback runs handleMessage when
 * the delay expires. A MSG_ID_STOP message then stops location updates, unless the manager has
 * already been collected.
 */
package com.fenvevo.core.system.location

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference

class AndroidLocationManagerHandler(androidLocationManager: AndroidLocationManager) :
    LocationManagerHandler {

    private val handler = Handler(Looper.getMainLooper()) { msg ->
        handleMessage(msg)
        // Returning true marks the message handled, so the Handler does not dispatch it further.
        true
    }
    /**
     * Held weakly so pending delayed messages do not keep the manager alive.
     */
    private val androidLocationManagerRef = WeakReference(androidLocationManager)

    override fun handleMessage(msg: Message) {
        val androidLocationManager = androidLocationManagerRef.get()
        if (androidLocationManager == null) {
            return
        }

        when (msg.what) {
            AndroidLocationManager.MSG_ID_STOP -> androidLocationManager.stopLocationUpdates()
        }
    }

    override fun removeMessages(what: Int) {
        handler.removeMessages(what)
    }

    override fun sendEmptyMessageDelayed(what: Int, delayMillis: Long): Boolean {
        return handler.sendEmptyMessageDelayed(what, delayMillis)
    }
}
