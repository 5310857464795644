/*
 * Creates and caches ObservabilityProvider instances per log domain, each bundling an event
 * logger, exception logger, metric logger and tracer. update replaces the application-wide
 * modifiers, exporters and debug flag and empties the cache, so providers requested afterwards are
 * built with the new settings. getProvider returns a cached provider or builds all four loggers,
 * giving each an ExportContext with the domain-scoped and default modifiers of its own kind plus
 * the default exporters of that kind. Both public methods are synchronized on the instance.
 */
package com.fenvevo.observabilitylib

import com.fenvevo.observabilitylib.core.ExportContext
import com.fenvevo.observabilitylib.core.LogDomain
import com.fenvevo.observabilitylib.core.LogOwner
import com.fenvevo.observabilitylib.core.exporter.EventExporter
import com.fenvevo.observabilitylib.core.exporter.ExceptionExporter
import com.fenvevo.observabilitylib.core.exporter.Exporter
import com.fenvevo.observabilitylib.core.exporter.MetricExporter
import com.fenvevo.observabilitylib.core.exporter.TraceExporter
import com.fenvevo.observabilitylib.core.modifier.EventModifier
import com.fenvevo.observabilitylib.core.modifier.ExceptionModifier
import com.fenvevo.observabilitylib.core.modifier.MetricModifier
import com.fenvevo.observabilitylib.core.modifier.Modifier
import com.fenvevo.observabilitylib.core.modifier.TraceModifier
import com.fenvevo.observabilitylib.tracking.event.EventLogger
import com.fenvevo.observabilitylib.tracking.event.EventLoggerImpl
import com.fenvevo.observabilitylib.tracking.exception.ExceptionLogger
import com.fenvevo.observabilitylib.tracking.exception.ExceptionLoggerImpl
import com.fenvevo.observabilitylib.tracking.metric.MetricLogger
import com.fenvevo.observabilitylib.tracking.metric.MetricLoggerImpl
import com.fenvevo.observabilitylib.tracking.trace.Tracer
import com.fenvevo.observabilitylib.tracking.trace.TracerImpl
import java.lang.ref.WeakReference

/**
 * Helper factory to manage lifecycle of observability providers.
 *
 * Caches providers per domain.
 */
internal class ObservabilityManager {
    private var debugMode = false

    /**
     * Providers cached per domain; cleared on [ObservabilityFactory.setUp].
     */
    private val providersCache: MutableMap<LogDomain, WeakReference<ObservabilityProvider>> = mutableMapOf()

    /**
     * Application-wide lists from the last update call; both are empty until then, so providers
     * built before any update get loggers with no default modifiers and no exporters.
     */
    private var defaultModifiers: List<Modifier> = emptyList()
    private var defaultExporters: List<Exporter> = emptyList()

    @Synchronized
    fun getProvider(
        forDomain: String,
        owner: LogOwner,
        modifiers: List<Modifier>
    ): ObservabilityProvider {
        // The domain string is wrapped as the cache key, so whether a lookup hits depends on how
        // LogDomain defines equality.
        val domain = LogDomain(forDomain)

        // Entries are weak references: once nothing else holds a provider it can be collected, get
        // returns null and a new one is built and stored over the stale entry. A hit ignores this
        // call's owner and modifiers, so the first caller for a domain decides them until the
        // entry is cleared or collected.
        return providersCache[domain]?.get()
            ?: ObservabilityProviderImpl(
                eventLogger = createEventLogger(domain, owner, modifiers),
                exceptionLogger = createExceptionLogger(domain, owner, modifiers),
                metricLogger = createMetricLogger(domain,owner,  modifiers),
                tracer = createTracer(domain,owner,  modifiers),
            ).also { providersCache[domain] = WeakReference(it) }
    }

    /**
     * Replaces the default modifiers and exporters and clears the provider cache.
     */
    @Synchronized
    fun update(
        applicationCustomModifiers: List<Modifier>,
        applicationCustomExporters: List<Exporter>,
        enableDebugLogs: Boolean
    ) {
        // The cache is cleared after the new lists are set, so the next getProvider for any domain
        // rebuilds from them; synchronization stops a concurrent getProvider from caching a
        // provider built mid-update.
        debugMode = enableDebugLogs
        defaultExporters = applicationCustomExporters
        defaultModifiers = applicationCustomModifiers
        providersCache.clear()
    }

    /**
     * Each create method keeps only the modifiers and exporters of its own kind; for example, from
     * an EventModifier and a MetricModifier the event logger gets the first, the metric logger the
     * second, and the tracer neither.
     */
    private fun createEventLogger(
        logDomain: LogDomain,
        owner: LogOwner,
        modifiers: List<Modifier>
    ): EventLogger {
        val exportContext = ExportContext(
            logDomain = logDomain,
            owner = owner,
            domainModifiers =  modifiers.filterIsInstance<EventModifier>(),
            defaultModifiers =  defaultModifiers.filterIsInstance<EventModifier>(),
        )

        return EventLoggerImpl(
            exportContext = exportContext,
            exporters =  defaultExporters.filterIsInstance<EventExporter>(),
        )
    }

    private fun createMetricLogger(
        logDomain: LogDomain,
        owner: LogOwner,
        modifiers: List<Modifier>
    ): MetricLogger {
        val exportContext = ExportContext(
            logDomain = logDomain,
            owner = owner,
            domainModifiers =  modifiers.filterIsInstance<MetricModifier>(),
            defaultModifiers =  defaultModifiers.filterIsInstance<MetricModifier>(),
        )

        return MetricLoggerImpl(
            exportContext = exportContext,
            exporters =  defaultExporters.filterIsInstance<MetricExporter>(),
        )
    }

    private fun createExceptionLogger(
        logDomain: LogDomain,
        owner: LogOwner,
        modifiers: List<Modifier>
    ): ExceptionLogger {
        val exportContext = ExportContext(
            logDomain = logDomain,
            owner = owner,
            domainModifiers =  modifiers.filterIsInstance<ExceptionModifier>(),
            defaultModifiers =  defaultModifiers.filterIsInstance<ExceptionModifier>(),
        )

        return ExceptionLoggerImpl(
            exportContext = exportContext,
            exporters =  defaultExporters.filterIsInstance<ExceptionExporter>(),
        )
    }

    private fun createTracer(
        logDomain: LogDomain,
        owner: LogOwner,
        modifiers: List<Modifier>
    ): Tracer {
        val exportContext = ExportContext(
            logDomain = logDomain,
            owner = owner,
            domainModifiers =  modifiers.filterIsInstance<TraceModifier>(),
            defaultModifiers =  defaultModifiers.filterIsInstance<TraceModifier>(),
        )


        return TracerImpl(
            exportContext = exportContext,
            exporters =  defaultExporters.filterIsInstance<TraceExporter>(),
        )
    }

}
