package com.fenvevo.observabilitylib.tracking.metric

/**
 * logMetric must be called from a coroutine; logMetricSupport need not be.
 */
public interface MetricLogger {
    /**
     * Log metrics.
     *
     * @param logMetric Log metric to report
     */
    public suspend fun logMetric(logMetric: LogMetric)

    /**
     * Log metrics.
     *
     * @param logMetric Log metric to report
     */
    public fun logMetricSupport(logMetric: LogMetric)
}
