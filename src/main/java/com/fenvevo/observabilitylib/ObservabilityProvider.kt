/*
 * Exposes the four logging entry points a caller gets for a domain: events, exceptions, metrics
 * and traces, each through its own interface.
 */
package com.fenvevo.observabilitylib

import com.fenvevo.observabilitylib.tracking.event.EventLogger
import com.fenvevo.observabilitylib.tracking.exception.ExceptionLogger
import com.fenvevo.observabilitylib.tracking.metric.MetricLogger
import com.fenvevo.observabilitylib.tracking.trace.Tracer

  interface ObservabilityProvider {
    val eventLogger: EventLogger
    val exceptionLogger: ExceptionLogger
    val metricLogger: MetricLogger
    val tracer: Tracer
}
