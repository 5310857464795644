/*
 * Sends each LogEvent to every configured exporter in list order, and all of them share one
 * ExportContext. logEvent runs the export on the dispatcher and waits for it, while
 * logEventSupport launches it in the long-lived scope and returns at once.
 */
package com.fenvevo.observabilitylib.tracking.event

import com.fenvevo.observabilitylib.core.ExportContext
import com.fenvevo.observabilitylib.core.exporter.EventExporter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Default implementation for tracking of [LogEvent].
 */
public class EventLoggerImpl(
    private val coroutineDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val exportContext: ExportContext,
    private val exporters: List<EventExporter>,
    private val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + coroutineDispatcher),
) : EventLogger {

    public override suspend fun logEvent(logEvent: LogEvent) {
        // Suspends the caller until every exporter finishes; if an exporter throws, the exception
        // reaches the caller and the remaining exporters are skipped.
        withContext(coroutineDispatcher) {
            exportEvents(logEvent)
        }
    }

    override fun logEventSupport(logEvent: LogEvent) {
        // The default scope's SupervisorJob keeps one failed launch from cancelling later ones.
        coroutineScope.launch {
            exportEvents(logEvent)
        }
    }

    private suspend fun exportEvents(event: LogEvent) {
        if (exporters.isEmpty()) {
            return
        }

        exporters.forEach { exporter ->
            exporter.export(event, exportContext)
        }
    }
}
