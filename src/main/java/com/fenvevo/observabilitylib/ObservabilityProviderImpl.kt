/*
 * Holds the four loggers the manager builds for a domain and hands them back unchanged through the
 * ObservabilityProvider properties, with no behaviour of its own.
 */
package com.fenvevo.observabilitylib

import com.fenvevo.observabilitylib.tracking.event.EventLogger
import com.fenvevo.observabilitylib.tracking.exception.ExceptionLogger
import com.fenvevo.observabilitylib.tracking.metric.MetricLogger
import com.fenvevo.observabilitylib.tracking.trace.Tracer

internal class ObservabilityProviderImpl(
    override val eventLogger: EventLogger,
    override val exceptionLogger: ExceptionLogger,
    override val metricLogger: MetricLogger,
    override val tracer: Tracer,
) : ObservabilityProvider
