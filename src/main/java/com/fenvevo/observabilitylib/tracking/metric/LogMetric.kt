package com.fenvevo.observabilitylib.tracking.metric

import com.fenvevo.observabilitylib.core.LogParameterValue

/**
 * Log metric.
 *
 * @param name Metric name that will be reported (Make sure name doesn't contain any PII or High cardinality values!)
 * @param parameters Optional metrics parameters. (Make sure parameters do not contain any PII or High cardinality values!)
 */
public data class LogMetric(
    val name: String,
    val parameters: Map<String, LogParameterValue> = emptyMap(),
)
