/*
 * Writes metrics, events, exceptions and span steps to the Android log, using the context's log
 * domain as the tag. Each export builds a parameter map that starts with the record's name, and
 * the record's own parameters may override it. The map then goes to logDebug or logError, which
 * merge in the context's domain and default modifiers and print raw values. Events at INFO go to
 * debug and events at ERROR go to error, while exceptions always go to error. Spans are logged on
 * creation and through callbacks captured in the returned span.
 */
package com.fenvevo.observabilitylib.core.exporter.tools

import android.util.Log
import com.fenvevo.observabilitylib.core.ExportContext
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.exporter.EventExporter
import com.fenvevo.observabilitylib.core.exporter.ExceptionExporter
import com.fenvevo.observabilitylib.core.exporter.MetricExporter
import com.fenvevo.observabilitylib.core.exporter.TraceExporter
import com.fenvevo.observabilitylib.tracking.event.LogEvent
import com.fenvevo.observabilitylib.tracking.event.LogLevel
import com.fenvevo.observabilitylib.tracking.exception.LogException
import com.fenvevo.observabilitylib.tracking.metric.LogMetric
import com.fenvevo.observabilitylib.tracking.trace.Span
import com.fenvevo.observabilitylib.tracking.trace.ThirdPartySpan
import com.fenvevo.observabilitylib.tracking.trace.console.ConsoleThirdPartySpan
import com.fenvevo.observabilitylib.util.toMap

private const val ERROR_KEY = "error"
private const val NAME_KEY = "name"

class ConsoleExporter : MetricExporter, ExceptionExporter, EventExporter, TraceExporter {

    // MARK: - Public (MetricExporter)
    override suspend fun export(
        logMetric: LogMetric,
        exportContext: ExportContext,
    ) {
        // Map plus lets right-hand entries win, so a parameter named "name" replaces the metric
        // name; for example, name "load" with parameters {name=x} logs name=x.
        val localParameters =
            mapOf<String, LogParameterValue>(
                NAME_KEY to LogParameterValue.StringLiteral(logMetric.name),
            ) + logMetric.parameters

        logDebug(exportContext, localParameters)
    }

    // MARK: - Public (EventExporter)
    override suspend fun export(
        logEvent: LogEvent,
        exportContext: ExportContext,
    ) {
        val localParameters =
            mapOf<String, LogParameterValue>(
                NAME_KEY to LogParameterValue.StringLiteral(logEvent.name),
            ) + logEvent.parameters

        // Only INFO and ERROR produce output; every other level is dropped silently.
        when (logEvent.level) {
            LogLevel.INFO -> logDebug(exportContext, localParameters)
            LogLevel.ERROR -> logError(exportContext, localParameters)
            else -> Unit
        }
    }

    // MARK: - Public (ExceptionExporter)
    override suspend fun export(
        logException: LogException,
        exportContext: ExportContext,
    ) {
        // A null exception name or a null error message is logged as "N/A", and record parameters
        // can still override both keys.
        val localParameters =
            mapOf<String, LogParameterValue>(
                NAME_KEY to LogParameterValue.StringLiteral(logException.name ?: "N/A"),
                ERROR_KEY to LogParameterValue.StringLiteral(logException.error.message ?: "N/A"),
            ) + logException.parameters

        logError(exportContext, localParameters)
    }

    // MARK: - Public (TraceExporter)
    override fun createThirdPartySpan(
        name: String,
        parentSpan: Span?,
        exportContext: ExportContext,
    ): ThirdPartySpan {
        // All callbacks below share this helper, so every span line is a debug entry tagged with
        // the same log domain.
        fun logSpan(logData: String) {
            Log.d(exportContext.logDomain.value, logData)
        }

        // This is logged at creation, before any start callback; a null parent prints as "null"
        // through string interpolation.
        logSpan("Create span: $name parentSpan: $parentSpan")
        return ConsoleThirdPartySpan(
            { logSpan("Start span: name -> $name") },
            { logSpan("End span: name -> $name") },
            { parameters ->
                logSpan("Set Parameters span: name -> $name parameters -> $parameters")
            },
            { event ->
                logSpan(
                    "Log event span: name -> $name event -> ${event.name} " +
                            "Level -> ${event.level.name} " +
                            "parameters -> ${event.parameters} ",
                )
            },
        )
    }

    // MARK: - Private
    private fun logDebug(
        exportContext: ExportContext,
        parameters: Map<String, LogParameterValue>,
    ) {
        // Record parameters come first, then domain modifiers, then default modifiers, so a
        // default modifier overrides both on equal keys while keys keep their first-insertion
        // order. Values are reduced to rawValue before printing, for example {name=load,
        // screen=home}.
        val resolvedParameters =
            (parameters + exportContext.domainModifiers.toMap() + exportContext.defaultModifiers.toMap()).map {
                it.key to it.value.rawValue
            }.toMap()
        // This prints the map's toString form at debug level; logError below differs only in
        // logging at error level.
        Log.d(exportContext.logDomain.value, resolvedParameters.toString())
    }

    private fun logError(
        exportContext: ExportContext,
        parameters: Map<String, LogParameterValue>,
    ) {
        val resolvedParameters =
            (parameters + exportContext.domainModifiers.toMap() + exportContext.defaultModifiers.toMap()).map {
                it.key to it.value.rawValue
            }.toMap()
        Log.e(exportContext.logDomain.value, resolvedParameters.toString())
    }
}
