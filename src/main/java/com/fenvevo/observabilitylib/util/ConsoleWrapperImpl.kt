/*
 * Writes debug messages to the Android log at debug level under the given tag.
 */
package com.fenvevo.observabilitylib.util

import android.util.Log

internal class ConsoleWrapperImpl : ConsoleWrapper {
  override fun logDebug(tag: String, message: String) {
    Log.d(tag, message)
  }
}
