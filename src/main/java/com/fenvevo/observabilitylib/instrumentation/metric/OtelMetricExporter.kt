/*
 * Records each LogMetric as one increment of a counter named after the metric. The increment is
 * tagged with the metric's parameters merged with the export context, whose values win on clashing
 * keys.
 */
package com.fenvevo.observabilitylib.instrumentation.metric

import com.fenvevo.observabilitylib.core.ExportContext
import com.fenvevo.observabilitylib.core.exporter.MetricExporter
import com.fenvevo.observabilitylib.instrumentation.helpers.extensions.toMap
import com.fenvevo.observabilitylib.instrumentation.helpers.extensions.toOtelAttributes
import com.fenvevo.observabilitylib.tracking.metric.LogMetric

import io.opentelemetry.api.metrics.Meter

class OtelMetricExporter(
    private val meter: Meter,
) : MetricExporter {

    override suspend fun export(
        logMetric: LogMetric,
        exportContext: ExportContext,
    ) {
        // The counter is rebuilt from the meter on every call, and nothing is cached in this
        // class.
        meter.counterBuilder(logMetric.name)
            .build()
            .add(
                1,
                (logMetric.parameters + exportContext.toMap()).toOtelAttributes()
            )
    }
}
