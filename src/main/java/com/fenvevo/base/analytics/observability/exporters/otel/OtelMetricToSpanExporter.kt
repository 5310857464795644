/*
 * Exports each metric as a zero-length span with no parent, named after the metric. Its attributes
 * merge the export context with the metric's parameters and add is_span_from_metric=true.
 */
package com.fenvevo.base.analytics.observability.exporters.otel

import com.fenvevo.observabilitylib.core.ExportContext
import com.fenvevo.observabilitylib.core.exporter.MetricExporter
import com.fenvevo.observabilitylib.instrumentation.helpers.extensions.toMap
import com.fenvevo.observabilitylib.instrumentation.helpers.extensions.toOtelAttributes
import com.fenvevo.observabilitylib.tracking.metric.LogMetric

import io.opentelemetry.api.trace.Tracer

internal class OtelMetricToSpanExporter(
    private val tracer: Tracer,
): MetricExporter {
    override suspend fun export(
        logMetric: LogMetric,
        exportContext: ExportContext
    ) {
        val contextAttributes = exportContext.toMap()

        val metricAttributes = logMetric.parameters
        // With map plus, a metric parameter replaces a context entry that has the same key.
        val allAttributes = (contextAttributes + metricAttributes).toOtelAttributes()

        tracer.spanBuilder(logMetric.name)
            .setNoParent()
            .setAllAttributes(allAttributes)
            .setAttribute("is_span_from_metric", true)
            .startSpan()
            .end()
    }
}
