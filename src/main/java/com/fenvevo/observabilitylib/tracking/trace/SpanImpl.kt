/*
 * Fans out every span operation to each ThirdPartySpan in list order and keeps no lifecycle state
 * of its own. The parameters setter stores the map and pushes it to each SDK span, while start,
 * end and logEvent only forward. asContextElement merges the SDK spans' coroutine contexts into
 * one.
 */
package com.fenvevo.observabilitylib.tracking.trace

import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.tracking.event.LogEvent
import java.time.Instant
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * A basic Span implementation that propagates all operations on a span to its third party observability SDKs
 */

class SpanImpl(
    override val name: String,
    override val parentSpan: Span? = null,
    override val thirdPartySpans: List<ThirdPartySpan> = emptyList(),
    parameters: Map<String, LogParameterValue> = emptyMap(),
) : Span {

    /**
     * The constructor value goes straight into the backing field, so it is not forwarded to the
     * third-party spans; only later assignments reach them.
     */
    override var parameters: Map<String, LogParameterValue> = parameters
        set(value) {
            field = value
            thirdPartySpans.forEach { it.setParameters(value) }
        }

    override fun start() {
        thirdPartySpans.forEach { it.start() }
    }

    override fun end() {
        thirdPartySpans.forEach { it.end() }
    }

    override fun start(startTime: Instant) {
        thirdPartySpans.forEach { it.start(startTime) }
    }

    override fun end(endTime: Instant) {
        thirdPartySpans.forEach { it.end(endTime) }
    }

    override fun logEvent(logEvent: LogEvent) {
        thirdPartySpans.forEach { it.logEvent(logEvent) }
    }

    /**
     * Returns a reduced CoroutineContext combining each of the thirdPartySpans.asContextElement() output into a single CoroutineContext
     */
    override fun asContextElement(): CoroutineContext {
        // Calling reduce on an empty list throws, so a span without SDK spans returns the empty
        // context instead.
        return if (thirdPartySpans.isEmpty()) {
            EmptyCoroutineContext
        } else {
            // Contexts are summed left to right with plus, so when two SDK elements share a key,
            // the later span's element replaces the earlier one.
            thirdPartySpans
                .map { it.asContextElement() }
                .reduce { acc, next -> acc + next }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires an exact class match, so an instance of a subclass never equals a SpanImpl.
        if (javaClass != other?.javaClass) return false

        other as SpanImpl

        if (name != other.name) return false
        if (parentSpan != other.parentSpan) return false
        if (thirdPartySpans != other.thirdPartySpans) return false
        return parameters == other.parameters
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + (parentSpan?.hashCode() ?: 0)
        result = 31 * result + thirdPartySpans.hashCode()
        result = 31 * result + parameters.hashCode()
        return result
    }
}
