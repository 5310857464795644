/*
 * Sends named INFO or ERROR events with parameter maps to the observability library's event
 * logger, under the reader SDK's provider name and owner.
 */
package com.fenvevo.reader.sdk.tracking

import com.fenvevo.base.analytics.observability.ObservabilityOwner
import com.fenvevo.observabilitylib.ObservabilityFactory
import com.fenvevo.observabilitylib.ObservabilityProvider
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.tracking.event.LogEvent
import com.fenvevo.observabilitylib.tracking.event.LogLevel

import javax.inject.Inject

class LoggerProvider @Inject constructor() {

    /**
     * Has a getter but no backing field, so each log call asks ObservabilityFactory for the
     * provider anew; whether that lookup is cached depends on the factory.
     */
    private val observabilityProvider: ObservabilityProvider
        get() = ObservabilityFactory.getProvider(
            "hardware.reader-sdk",
            ObservabilityOwner.hardwareKraken,
        )

    fun logErrorEvent(
        eventName: String,
        parameters: Map<String, LogParameterValue>,
    ) = this.observabilityProvider.eventLogger.logEventSupport(
        LogEvent(
            name = eventName,
            parameters = parameters,
            level = LogLevel.ERROR,
        ),
    )

    /**
     * Identical to logErrorEvent except for LogLevel.INFO; both return whatever logEventSupport
     * returns.
     */
    fun logInfoEvent(
        eventName: String,
        parameters: Map<String, LogParameterValue>,
    ) = this.observabilityProvider.eventLogger.logEventSupport(
        LogEvent(
            name = eventName,
            parameters = parameters,
            level = LogLevel.INFO,
        ),
    )
}
