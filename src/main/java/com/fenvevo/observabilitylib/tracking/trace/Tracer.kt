package com.fenvevo.observabilitylib.tracking.trace

/**
 * A Tracer would create spans, where a span represents a trace operation
 */
interface Tracer {
    /**
     * @param name - a name of the span (ex: a label identifying an operation code path of the trace that is being traced)
     *
     * @param parentSpan - a parent span, where if passed, would represent a child trace operation of parentSpan's trace code path
     */
    fun createSpan(name: String, parentSpan: Span? = null): Span
}
