package com.fenvevo.base.analytics.observability.exporters.otel

import io.opentelemetry.sdk.OpenTelemetrySdk

/**
 * Configures and initializes OpenTelemetry components for the app.
 *
 * Implementations should handle setup of:
 * - Tracer/Logger providers
 * - Context propagation
 * - Exporters configuration
 * - Resource attributes
 */
interface OtelConfigurator {

    /**
     * Starts OTLP network export only (queue dispatchers were already wired in [getOtelSDK]).
     * Idempotent after a successful attach on the instance; thread-safe via an internal lock.
     */
    fun attachHeavyOtelExporters()

    /**
     * Builds the SDK with queue-only span/log processors on the caller thread, or returns the
     * cached one. Returns null when OpenTelemetry is disabled.
     */
    fun getOtelSDK(): OpenTelemetrySdk?
}
