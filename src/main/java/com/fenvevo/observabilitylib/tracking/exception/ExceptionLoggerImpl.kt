/*
 * Forwards each LogException, with the shared ExportContext, to every ExceptionExporter one after
 * another in list order. logException switches to the dispatcher and returns only after the last
 * exporter finishes, while logExceptionSupport starts the same work in coroutineScope without
 * waiting.
 */
package com.fenvevo.observabilitylib.tracking.exception

import com.fenvevo.observabilitylib.core.ExportContext
import com.fenvevo.observabilitylib.core.exporter.ExceptionExporter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Default implementation for tracking of [LogException].
 */
public class ExceptionLoggerImpl(
    private val coroutineDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val exportContext: ExportContext,
    private val exporters: List<ExceptionExporter>,
    private val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + coroutineDispatcher),
) : ExceptionLogger {

    override suspend fun logException(logException: LogException) {
        // A throwing exporter stops the loop, so later exporters never receive this exception and
        // the caller gets the error.
        withContext(coroutineDispatcher) {
            exportExceptions(logException)
        }
    }

    override fun logExceptionSupport(logException: LogException) {
        // The caller gets no result or error from here; in the default scope a SupervisorJob keeps
        // failures of separate launches apart.
        coroutineScope.launch {
            exportExceptions(logException)
        }
    }

    private suspend fun exportExceptions(exception: LogException) {
        if (exporters.isEmpty()) {
            return
        }

        exporters.forEach { exporter ->
            exporter.export(exception, exportContext)
        }
    }
}
