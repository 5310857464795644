/*
 * Declares exception-message logging, event tracking with optional string parameters, and an Otel
 * initialization check.
 */
package com.fenvevo.contract.contracts

interface ObservabilityContract {
    fun logException(message: String)
    fun trackEvent(eventName: String, params: Map<String, String> = emptyMap())
    fun shouldInitializeOtel(): Boolean
}
