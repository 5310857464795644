/*
 * Routes SDK tracking events to LoggerProvider as info events. Exception logging is left empty,
 * and OTel initialisation is always requested.
 */
package com.fenvevo.reader.sdk.contracts

import com.fenvevo.contract.contracts.ObservabilityContract
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.reader.sdk.tracking.LoggerProvider
import javax.inject.Inject

class SdkObservabilityContract @Inject constructor(
    private val loggerProvider: LoggerProvider
) : ObservabilityContract {

    override fun trackEvent(eventName: String, params: Map<String, String>) {
        // Keys pass through unchanged and each value is wrapped as a StringLiteral.
        loggerProvider.logInfoEvent(
            eventName = eventName,
            parameters = params.mapValues { LogParameterValue.StringLiteral(it.value) },
        )
    }

    override fun shouldInitializeOtel(): Boolean = true // SDK needs to initialize OTel

    /**
     * Messages passed here are discarded.
     */
    override fun logException(message: String) {
        // No-op
    }
}
