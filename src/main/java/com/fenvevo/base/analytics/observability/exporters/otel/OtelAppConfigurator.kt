/*
 * Builds the app's OpenTelemetry SDK in two phases. In phase 1, getOtelSDK builds the SDK under
 * sdkLock, registers it globally and caches it. Its span and log batch processors feed queue
 * dispatchers, not network exporters, while metrics, if enabled, get an OTLP HTTP exporter at
 * once. In phase 2, attachHeavyOtelExporters reads those dispatchers and gives them OTLP HTTP
 * exporters as delegates, so it only completes after getOtelSDK has built the SDK. Both phases do
 * nothing while the "open_telemetry_enabled" remote flag is off.
 */
package com.fenvevo.base.analytics.observability.exporters.otel

import androidx.annotation.VisibleForTesting
import com.fenvevo.analyticskit.RemoteConfig
import com.fenvevo.android.logging.Log
import com.fenvevo.base.analytics.observability.ObservabilityConfigProvider
import com.fenvevo.base.analytics.observability.exporters.otel.queue.OtelLogQueueExportDispatcher
import com.fenvevo.base.analytics.observability.exporters.otel.queue.OtelSpanQueueExportDispatcher
import com.fenvevo.base.analytics.observability.exporters.otel.signal.DebuggableSpanExporter
import com.fenvevo.base.analytics.observability.exporters.otel.signal.DebuggableSpanProcessor
import com.fenvevo.core.system.environment.EnvironmentHandler

import io.opentelemetry.api.trace.propagation.W3CTraceContextPropagator
import io.opentelemetry.context.propagation.ContextPropagators
import io.opentelemetry.exporter.otlp.http.logs.OtlpHttpLogRecordExporter
import io.opentelemetry.exporter.otlp.http.metrics.OtlpHttpMetricExporter
import io.opentelemetry.exporter.otlp.http.trace.OtlpHttpSpanExporter
import io.opentelemetry.sdk.OpenTelemetrySdk
import io.opentelemetry.sdk.OpenTelemetrySdkBuilder
import io.opentelemetry.sdk.logs.SdkLoggerProvider
import io.opentelemetry.sdk.logs.export.BatchLogRecordProcessor
import io.opentelemetry.sdk.metrics.SdkMeterProvider
import io.opentelemetry.sdk.metrics.export.AggregationTemporalitySelector
import io.opentelemetry.sdk.metrics.export.PeriodicMetricReader
import io.opentelemetry.sdk.trace.SdkTracerProvider
import io.opentelemetry.sdk.trace.export.BatchSpanProcessor

import java.time.Duration

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class OtelAppConfigurator @Inject constructor(
    private val environmentHandler: EnvironmentHandler,
    private val remoteConfig: RemoteConfig,
    private val otelResourceConfig: OtelResourceConfig,
    private val observabilityConfigProvider: ObservabilityConfigProvider,
) : OtelConfigurator {

    /**
     * Written only inside sdkLock; once it is set, getOtelSDK returns it without checking the
     * remote flag again.
     */
    private var cachedSdk: OpenTelemetrySdk? = null

    /**
     * Guards cachedSdk and both dispatcher fields. Phase 2 takes it after phaseTwoAttachLock and
     * only to copy the fields, so taking these locks in the reverse order elsewhere could
     * deadlock.
     */
    private val sdkLock = Any()
    /**
     * Serializes [attachHeavyOtelExporters] so only one OTLP attach runs at a time.
     * Held only during exporter build + [OtelSpanQueueExportDispatcher.setDelegate] / log queue.
     */
    private val phaseTwoAttachLock = Any()

    /** Set after attach runs successfully; permanent until process death. */
    private var phaseTwoFullyAttached = false

    /** Queues created in phase 1; OTLP delegates are attached to them in phase 2. */
    private var spanQueueExportDispatcher: OtelSpanQueueExportDispatcher? = null
    /**
     * Stays null if logs were disabled when phase 1 built the SDK.
     */
    private var logQueueExportDispatcher: OtelLogQueueExportDispatcher? = null

    /**
     * Recomputed on each access from the cached remote value, so every exporter uses the key
     * current at its build time; for example, a key "abc" gives "Basic abc".
     */
    private val otelAuthHeader: String
        get() = "$OTEL_COLLECTOR_AUTH_VALUE_PREFIX${
            remoteConfig.cachedStringForIdentifier(OTEL_FIREBASE_AUTH_HEADER)
        }"

    /**
     * Read from remote config on each access, so phase 1 and phase 2 can see different values.
     */
    private val isOtelNetworkEnabled
        get() = remoteConfig.boolForIdentifier("open_telemetry_enabled")

    /**
     * Registers only the W3C trace context propagator; no baggage propagator is added.
     */
    private fun setContextPropagator(openTelemetrySdkBuilder: OpenTelemetrySdkBuilder) {
        openTelemetrySdkBuilder.setPropagators(
            ContextPropagators.create(W3CTraceContextPropagator.getInstance()),
        )
    }

    private fun setMetricProvider(openTelemetrySdkBuilder: OpenTelemetrySdkBuilder) {
        // Sends metrics every minute, using delta temporality where the instrument allows it, to
        // "<collector url>/v1/metrics". Unlike spans and logs, metrics go straight to OTLP in
        // phase 1 rather than through a queue.
        val metricReader = PeriodicMetricReader
            .builder(
                OtlpHttpMetricExporter.builder()
                    .addHeader(OTEL_COLLECTOR_AUTH_HEADER_NAME, otelAuthHeader)
                    .setEndpoint("${environmentHandler.currentEnvironment.otelCollectorUrl}/$OTEL_COLLECTOR_ENDPOINT_PATH_METRICS")
                    .setAggregationTemporalitySelector(
                        AggregationTemporalitySelector.deltaPreferred(),
                    )
                    .build(),
            )
            .setInterval(Duration.ofMinutes(1))
            .build()

        // Uses buildMetricResources, whereas traces and logs use buildResources.
        val meterProvider = SdkMeterProvider
            .builder()
            .setResource(otelResourceConfig.buildMetricResources())
            .registerMetricReader(metricReader)
            .build()

        openTelemetrySdkBuilder.setMeterProvider(meterProvider)
    }

    override fun attachHeavyOtelExporters() {
        // Checked before taking the lock and without marking completion, so a call made while the
        // flag is off can be followed by a successful call once it turns on.
        if (!isOtelNetworkEnabled) return
        synchronized(phaseTwoAttachLock) {
            // A second concurrent caller waits on the lock, then sees true here and returns.
            if (phaseTwoFullyAttached) return
            try {
                val spanDispatcher: OtelSpanQueueExportDispatcher?
                val logDispatcher: OtelLogQueueExportDispatcher?
                synchronized(sdkLock) {
                    spanDispatcher = spanQueueExportDispatcher
                    logDispatcher = logQueueExportDispatcher
                }
                // Phase 1 has not built the SDK yet; returning leaves phaseTwoFullyAttached false,
                // so a later call can try again.
                if (spanDispatcher == null) {
                    Log.w("OTEL attachHeavyOtelExporters: no span queue dispatcher")
                    return
                }
                val otlpSpanExporter = OtlpHttpSpanExporter.builder()
                    .addHeader(OTEL_COLLECTOR_AUTH_HEADER_NAME, otelAuthHeader)
                    .setEndpoint("${environmentHandler.currentEnvironment.otelCollectorUrl}/$OTEL_COLLECTOR_ENDPOINT_PATH_TRACES")
                    .build()
                // The span delegate is set before the log check. If the log branch returns early,
                // a retry builds a new span exporter and calls setDelegate again.
                spanDispatcher.setDelegate(DebuggableSpanExporter(otlpSpanExporter))
                // The logs flag is read again here, so it can be true even though phase 1 was
                // built with it false.
                if (observabilityConfigProvider.isOtelForLogsEnabled()) {
                    val logQueue = logDispatcher
                    if (logQueue == null) {
                        Log.w(
                            "OTEL phase 2: logs enabled but no log queue dispatcher " +
                                "(phase 1 may have been built without logs); phase 2 incomplete — will retry",
                        )
                        // phaseTwoFullyAttached stays false, so each later call repeats the span
                        // attach and reaches this branch again for as long as the flag stays on.
                        return
                    }
                    val otlpLogExporter = OtlpHttpLogRecordExporter.builder()
                        .addHeader(OTEL_COLLECTOR_AUTH_HEADER_NAME, otelAuthHeader)
                        .setEndpoint("${environmentHandler.currentEnvironment.otelCollectorUrl}/$OTEL_COLLECTOR_ENDPOINT_PATH_LOGS")
                        .build()
                    logQueue.setDelegate(otlpLogExporter)
                }
                Log.d("OTEL phase 2 complete: OTLP exporters attached to queue dispatchers")
                // Reached only after every required delegate is attached; all early returns above
                // skip it.
                phaseTwoFullyAttached = true
            } catch (e: Exception) {
                // Exceptions from building or attaching are logged and swallowed, and because the
                // flag stays false, a later call retries.
                Log.e("OTEL attachHeavyOtelExporters failed: ${e.message}", e)
            }
        }
    }

    override fun getOtelSDK(): OpenTelemetrySdk? {
        synchronized(sdkLock) {
            val existing = cachedSdk
            // A cached SDK is returned even if the remote flag has since turned off.
            if (existing != null) return existing

            if (!isOtelNetworkEnabled) {
                Log.d("Observability not enabled")
                // Nothing is cached on this path, so a later call checks the flag again and may
                // build the SDK.
                return null
            }

            Log.d("Building OTEL SDK with queued span/log export dispatchers (phase 1)")
            // Stored while sdkLock is still held, so phase 2 cannot read it until this build
            // finishes.
            val spanQueue = OtelSpanQueueExportDispatcher().also { spanQueueExportDispatcher = it }
            // The batch processor passes whole batches to the queue, not spans one by one.
            val spanProcessor = BatchSpanProcessor.builder(spanQueue).build()

            val debuggableSpanProcessor = DebuggableSpanProcessor(spanProcessor)

            val openTelemetrySdkBuilder = OpenTelemetrySdk.builder()
            setContextPropagator(openTelemetrySdkBuilder)

            openTelemetrySdkBuilder.setTracerProvider(
                SdkTracerProvider
                    .builder()
                    .setResource(otelResourceConfig.buildResources())
                    .addSpanProcessor(debuggableSpanProcessor)
                    .build(),
            )

            // If logs are off here, neither a log dispatcher nor a logger provider is created, and
            // phase 2 will then skip logs or stall, depending on the flag at that time.
            if (observabilityConfigProvider.isOtelForLogsEnabled()) {
                Log.d("Otel for logs enabled (queued until phase 2)")
                val logQueue = OtelLogQueueExportDispatcher().also { logQueueExportDispatcher = it }
                val logRecordProcessor =
                    BatchLogRecordProcessor.builder(logQueue).build()

                val loggerProvider = SdkLoggerProvider
                    .builder()
                    .setResource(otelResourceConfig.buildResources())
                    .addLogRecordProcessor(logRecordProcessor)
                    .build()

                openTelemetrySdkBuilder.setLoggerProvider(loggerProvider)
            }

            if (observabilityConfigProvider.isOtelForMetricsEnabled()) {
                Log.d("Otel for metrics enabled (OTLP in phase 1)")
                setMetricProvider(openTelemetrySdkBuilder)
            }

            // buildAndRegisterGlobal sets GlobalOpenTelemetry, which can be set only once per
            // process; caching the result under sdkLock keeps this method to a single call.
            val cachedSdkValue = openTelemetrySdkBuilder
                .buildAndRegisterGlobal()
            cachedSdk = cachedSdkValue
            return cachedSdkValue
        }
    }

    @VisibleForTesting
    internal fun isPhaseTwoFullyAttachedForUnitTests(): Boolean = phaseTwoFullyAttached

    companion object {
        private const val OTEL_COLLECTOR_AUTH_HEADER_NAME = "Authorization"
        private const val OTEL_COLLECTOR_AUTH_VALUE_PREFIX = "Basic "
        private const val OTEL_COLLECTOR_ENDPOINT_PATH_TRACES = "v1/traces"
        private const val OTEL_COLLECTOR_ENDPOINT_PATH_METRICS = "v1/metrics"
        private const val OTEL_COLLECTOR_ENDPOINT_PATH_LOGS = "v1/logs"
        /**
         * Remote-config key under which the collector credential is looked up, not the credential
         * itself.
         */
        private const val OTEL_FIREBASE_AUTH_HEADER = "otel_network_tracing_auth_key"
    }
}
