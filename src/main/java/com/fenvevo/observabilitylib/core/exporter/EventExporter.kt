/*
 * Declares the suspending hook through which an exporter receives each log event along with its
 * export context.
 */
package com.fenvevo.observabilitylib.core.exporter

import com.fenvevo.observabilitylib.core.ExportContext
import com.fenvevo.observabilitylib.tracking.event.LogEvent

interface EventExporter : Exporter {

    suspend fun export(
        logEvent: LogEvent,
        exportContext: ExportContext,
    )
}
