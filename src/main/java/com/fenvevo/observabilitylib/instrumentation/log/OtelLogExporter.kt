/*
 * Turns log events and exceptions into OpenTelemetry log records emitted through the injected
 * Logger. Each export call merges the item's parameters, a message map and the export context into
 * one map, converts it to attributes and emits a record stamped with the current time. Events take
 * their severity from their level. Exceptions are always emitted at ERROR, and are dropped when no
 * message can be found.
 */
package com.fenvevo.observabilitylib.instrumentation.log

import com.fenvevo.observabilitylib.core.ExportContext
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.exporter.EventExporter
import com.fenvevo.observabilitylib.core.exporter.ExceptionExporter
import com.fenvevo.observabilitylib.instrumentation.helpers.extensions.toMap
import com.fenvevo.observabilitylib.instrumentation.helpers.extensions.toOtelAttributes
import com.fenvevo.observabilitylib.tracking.event.LogEvent
import com.fenvevo.observabilitylib.tracking.event.LogLevel
import com.fenvevo.observabilitylib.tracking.exception.LogException

import io.opentelemetry.api.logs.Logger
import io.opentelemetry.api.logs.Severity

import java.time.Instant

class OtelLogExporter(
    private val logger: Logger,
) : EventExporter, ExceptionExporter {

    override suspend fun export(
        logEvent: LogEvent,
        exportContext: ExportContext
    ) {
        val logMessageParameters = getLogMessageMap(logEvent)
        // Later maps win on key clashes, so a parameter named "name" is replaced by the event
        // name, and any export context key overrides both.
        val eventParameters = logEvent.parameters + logMessageParameters + exportContext.toMap()

        logger.logRecordBuilder()
            .setTimestamp(Instant.now())
            .setAllAttributes(eventParameters.toOtelAttributes())
            .setSeverity(logEvent.level.toSeverity())
            .emit()
    }

    override suspend fun export(
        logException: LogException,
        exportContext: ExportContext,
    ) {
        // With neither a name nor an error message there is nothing to log, so no record is
        // emitted.
        val logMessageParameters = logException.getLogMessageMap() ?: return
        val exceptionParameters = logException.parameters + logMessageParameters + exportContext.toMap()

        logger.logRecordBuilder()
            .setTimestamp(Instant.now())
            .setAllAttributes(exceptionParameters.toOtelAttributes())
            .setSeverity(Severity.ERROR)
            .emit()
    }

    /**
     * The when is the return value, so it must cover every LogLevel and a new level will not
     * compile until it is mapped.
     */
    private fun LogLevel.toSeverity(): Severity {
        return when (this) {
            LogLevel.ERROR -> Severity.ERROR
            LogLevel.INFO -> Severity.INFO
        }
    }

    private fun getLogMessageMap(logEvent: LogEvent): Map<String, LogParameterValue> {
        return mapOf(
            LOG_MESSAGE_KEY to LogParameterValue.StringLiteral(
                value = logEvent.name,
            ),
        )
    }

    private fun LogException.getLogMessageMap(): Map<String, LogParameterValue>? {
        // The name takes precedence over the error message. For example, a null name with message
        // "timeout" gives name="timeout" and error_description="timeout", while name "Sync failed"
        // with no message gives only name.
        val message = this.name ?: this.error.message ?: return null

        return buildMap {
            put(LOG_MESSAGE_KEY, LogParameterValue.StringLiteral(message))

            this@getLogMessageMap.error.message?.let { errorDescription ->
                put(LOG_ERROR_DESCRIPTION, LogParameterValue.StringLiteral(errorDescription))
            }
        }
    }
}
