package com.fenvevo.android.logging

/**
 * The SDK's logger: writes to Logcat under [TAG] or the given tag.
 */
object Log {
    private const val TAG = "Fenvevo"

    @JvmStatic fun v(message: String) { android.util.Log.v(TAG, message) }
    @JvmStatic fun d(msg: String) { android.util.Log.d(TAG, msg) }
    @JvmStatic fun d(tag: String, msg: String) { android.util.Log.d(tag, msg) }

    /** Debug line that is also meant for the crash reporter's trail; this app has no crash reporter. */
    @JvmStatic fun dAndCrashTracker(msg: String?) { android.util.Log.d(TAG, msg.toString()) }
    @JvmStatic fun i(msg: String) { android.util.Log.i(TAG, msg) }
    @JvmStatic fun w(msg: String) { android.util.Log.w(TAG, msg) }
    @JvmStatic fun e(msg: String) { android.util.Log.e(TAG, msg) }
    @JvmStatic fun e(tag: String, msg: String) { android.util.Log.e(tag, msg) }
    @JvmStatic fun e(msg: String, t: Throwable) { android.util.Log.e(TAG, msg, t) }
}
