/*
 * Sends each metric to every configured exporter after dropping parameters whose keys look like
 * identifiers. Both public entry points funnel into exportMetrics: logMetric suspends the caller
 * while the work runs on the dispatcher, and logMetricSupport launches the work and returns at
 * once. The scope's SupervisorJob keeps one failed launch from cancelling later ones.
 */
package com.fenvevo.observabilitylib.tracking.metric

import com.fenvevo.observabilitylib.core.ExportContext
import com.fenvevo.observabilitylib.core.exporter.MetricExporter
import com.fenvevo.observabilitylib.util.ConsoleWrapper
import com.fenvevo.observabilitylib.util.ConsoleWrapperImpl
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class MetricLoggerImpl(
    private val coroutineDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val exportContext: ExportContext,
    private val exporters: List<MetricExporter>,
    private val consoleWrapper: ConsoleWrapper = ConsoleWrapperImpl(),
    private val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + coroutineDispatcher),
) : MetricLogger {
    override suspend fun logMetric(logMetric: LogMetric) {
        withContext(coroutineDispatcher) {
            exportMetrics(logMetric)
        }
    }

    /**
     * Exporter exceptions surface in the scope, not to this caller.
     */
    override fun logMetricSupport(logMetric: LogMetric) {
        coroutineScope.launch {
            exportMetrics(logMetric)
        }
    }

    private suspend fun exportMetrics(metric: LogMetric) {
        // With no exporters, filtering and its debug logging are skipped.
        if (exporters.isEmpty()) return
        val modifiedLog = filterHighCardinalityParameters(metric)
        exporters.forEach {
            it.export(modifiedLog, exportContext)
        }
    }

    @Suppress("ComplexCondition")
    private fun filterHighCardinalityParameters(metric: LogMetric): LogMetric {
        val modifiedParameters = metric.parameters.toMutableMap()

        // A key is dropped if it contains "identifier" in any case, has an "id" token after
        // splitting on _, . or -, or ends in "Id" or "ID"; for example "user_id" and "userId" are
        // dropped, while "paid" and "android" are kept.
        val filteredParameters =
            modifiedParameters.filter { entry ->
                val filterParameter =
                    entry.key.lowercase().contains("identifier") ||
                        entry.key
                            .lowercase()
                            .split("_", ".", "-")
                            .contains("id") ||
                        entry.key.endsWith("Id") ||
                        entry.key.endsWith("ID") // LocationID

                if (filterParameter) {
                    consoleWrapper.logDebug(exportContext.logDomain.value, "Filtering high cardinality parameter: ${entry.key}")
                }

                filterParameter.not()
            }

        // The name is kept and only the parameter map is replaced.
        return metric.copy(parameters = filteredParameters)
    }
}
