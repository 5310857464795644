/*
 * Wraps an OpenTelemetry SpanBuilder and turns it into a live span on start. Before start,
 * parameters collect on the builder, while end, logEvent and asContextElement have no effect.
 * After start, all of them act on the started span. Parameters become typed attributes through a
 * single fold.
 */
package com.fenvevo.observabilitylib.instrumentation.span

import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.tracking.event.LogEvent

import io.opentelemetry.api.common.AttributeKey
import io.opentelemetry.api.common.Attributes
import io.opentelemetry.api.common.AttributesBuilder
import io.opentelemetry.api.trace.Span
import io.opentelemetry.api.trace.SpanBuilder
import io.opentelemetry.extension.kotlin.asContextElement

import java.time.Instant

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

internal class OtelThirdPartySpanImpl(
    private val spanBuilder: SpanBuilder,
) : OtelThirdPartySpan {

    override val span: Span?
        get() = startedSpan

    /**
     * This is set only by start and is never cleared, so ending the span does not allow it to be
     * started again.
     */
    private var startedSpan: Span? = null

    override fun start(startTime: Instant?) {
        // Repeated starts are ignored, along with any start time they pass.
        if (span != null) {
            return
        }

        if (startTime != null) {
            spanBuilder.setStartTimestamp(
                startTime.toJavaInstant()
            )
        }

        startedSpan = spanBuilder.startSpan()
    }

    override fun end(endTime: Instant?) {
        if (endTime == null) {
            span?.end()
        } else {
            span?.end(
                endTime.toJavaInstant()
            )
        }
    }

    override fun setParameters(parameters: Map<String, LogParameterValue>) {
        val otelParameters = parameters.toAttributesBuilder().build()

        // Before start, attributes go on the builder so the span begins with them; after start,
        // they are added to the live span.
        if (span == null) {
            spanBuilder.setAllAttributes(otelParameters)
        } else {
            span?.setAllAttributes(otelParameters)
        }
    }

    /**
     * The event is dropped if the span has not started; its level name is added under the "level"
     * key and it is timestamped now.
     */
    override fun logEvent(logEvent: LogEvent) {
        span?.addEvent(
            logEvent.name,
            logEvent.parameters
                .toAttributesBuilder()
                .put(LOG_EVENT_LEVEL_ATTRIBUTE, logEvent.level.name)
                .build(),
            Instant.now(),
        )
    }

    /**
     * Before start this returns an empty context, so coroutines launched then carry no span.
     */
    override fun asContextElement(): CoroutineContext = span?.asContextElement() ?: EmptyCoroutineContext

    private fun Map<String, LogParameterValue>.toAttributesBuilder(): AttributesBuilder {
        return this.entries.fold(
            initial = Attributes.builder()
        ) { acc, entry ->
            val key = entry.key
            val value = entry.value

            // Floats widen to double and ints to long, because attributes only hold those numeric
            // types. Empty is stored as its rawValue string, and any other variant is skipped.
            when (value) {
                is LogParameterValue.BooleanLiteral -> acc.put(
                    AttributeKey.booleanKey(key),
                    value.value
                )
                is LogParameterValue.DoubleLiteral -> acc.put(
                    AttributeKey.doubleKey(key),
                    value.value
                )
                is LogParameterValue.FloatLiteral -> acc.put(
                    AttributeKey.doubleKey(key),
                    value.value.toDouble()
                )
                is LogParameterValue.IntLiteral -> acc.put(
                    AttributeKey.longKey(key),
                    value.value.toLong()
                )
                is LogParameterValue.LongLiteral -> acc.put(
                    AttributeKey.longKey(key),
                    value.value
                )
                is LogParameterValue.Empty -> acc.put(
                    AttributeKey.stringKey(key),
                    value.rawValue
                )

                is LogParameterValue.StringLiteral -> acc.put(
                    AttributeKey.stringKey(key),
                    value.value
                )

                else -> acc
            }
        }
    }
}
