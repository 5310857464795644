/*
 * Declares a single debug-logging contract that takes a tag and a message.
 */
package com.fenvevo.observabilitylib.util

interface ConsoleWrapper {
  fun logDebug(tag: String, message: String)
}
