package com.fenvevo.base.analytics.observability

/**
 * Whether logs and metrics go to OpenTelemetry.
 */
interface ObservabilityConfigProvider {
    fun isOtelForLogsEnabled(): Boolean
    fun isOtelForMetricsEnabled(): Boolean
}
