/*
 * Declares the suspending hook through which an exporter receives each log metric along with its
 * export context.
 */
package com.fenvevo.observabilitylib.core.exporter

import com.fenvevo.observabilitylib.core.ExportContext
import com.fenvevo.observabilitylib.tracking.metric.LogMetric

interface MetricExporter : Exporter {

    suspend fun export(
        logMetric: LogMetric,
        exportContext: ExportContext,
    )
}
