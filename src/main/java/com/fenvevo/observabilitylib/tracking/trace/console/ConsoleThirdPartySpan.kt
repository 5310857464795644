/*
 * Adapts four caller-supplied callbacks to the ThirdPartySpan interface, calling one callback per
 * matching method. Explicit start and end instants are accepted but ignored. asContextElement
 * returns the empty context, so this span adds nothing when SpanImpl merges contexts.
 */
package com.fenvevo.observabilitylib.tracking.trace.console

import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.tracking.event.LogEvent
import com.fenvevo.observabilitylib.tracking.trace.ThirdPartySpan
import java.time.Instant
import kotlin.coroutines.EmptyCoroutineContext

class ConsoleThirdPartySpan(
    private val startSpan: () -> Unit,
    private val endSpan: () -> Unit,
    private val setParametersToSpan: (Map<String, LogParameterValue>) -> Unit,
    private val logSpanEvent: (LogEvent) -> Unit,
) : ThirdPartySpan {
    override fun start(startTime: Instant?) {
        startSpan()
    }

    override fun end(endTime: Instant?) {
        endSpan()
    }

    override fun setParameters(parameters: Map<String, LogParameterValue>) {
        setParametersToSpan(parameters)
    }

    override fun logEvent(logEvent: LogEvent) {
        logSpanEvent(logEvent)
    }

    override fun asContextElement(): EmptyCoroutineContext {
        return EmptyCoroutineContext
    }
}
