package com.fenvevo.observabilitylib.tracking.trace

import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.tracking.event.LogEvent
import java.time.Instant
import kotlin.coroutines.CoroutineContext

/**
 * A span of a single third party observability SDK
 */

interface ThirdPartySpan {
    /**
     * SpanImpl.start() and end() without a time reach here as null, leaving the time choice to the
     * implementation.
     */
    fun start(startTime: Instant? = null)
    fun end(endTime: Instant? = null)
    fun setParameters(parameters: Map<String, LogParameterValue>)
    fun logEvent(logEvent: LogEvent)

    /**
     * Each implementation of a third party span should provide its own coroutine context element, which will be eventually merged into a single context element
     */
    fun asContextElement(): CoroutineContext
}
