/*
 * Declares a traced operation with a name, optional parent, per-SDK spans and parameters; start
 * and end also take explicit instants, and asContextElement exposes the span as a coroutine
 * context.
 */
package com.fenvevo.observabilitylib.tracking.trace

import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.tracking.event.LogEvent
import java.time.Instant
import kotlin.coroutines.CoroutineContext

interface Span {
    val name: String
    val parentSpan: Span?
    val thirdPartySpans: List<ThirdPartySpan>
    var parameters: Map<String, LogParameterValue>

    fun start()
    fun end()

    fun start(startTime: Instant)
    fun end(endTime: Instant)

    fun logEvent(logEvent: LogEvent)

    fun asContextElement():  CoroutineContext
}
