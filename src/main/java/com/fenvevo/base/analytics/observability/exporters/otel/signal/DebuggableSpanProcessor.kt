/*
 * Wraps another OpenTelemetry span processor, logging each lifecycle callback with its arguments
 * and then passing it on unchanged. The start-required and end-required queries also log the
 * delegate's answer. The wrapper never changes whether the SDK invokes onStart or onEnd.
 */
package com.fenvevo.base.analytics.observability.exporters.otel.signal

import com.fenvevo.android.logging.Log
import io.opentelemetry.context.Context
import io.opentelemetry.sdk.trace.ReadWriteSpan
import io.opentelemetry.sdk.trace.ReadableSpan
import io.opentelemetry.sdk.trace.SpanProcessor

internal class DebuggableSpanProcessor(
    private val delegateSpanProcessor: SpanProcessor,
) : SpanProcessor {
    override fun isEndRequired(): Boolean {
        Log.d("isEndRequired() called")
        // also returns the delegate's value untouched after logging it.
        return delegateSpanProcessor.isEndRequired.also {
            Log.d("isEndRequired() returning: $it")
        }
    }

    override fun isStartRequired(): Boolean {
        Log.d("isStartRequired() called")
        return delegateSpanProcessor.isStartRequired.also {
            Log.d("isStartRequired() returning: $it")
        }
    }

    override fun onEnd(span: ReadableSpan) {
        Log.d("onEnd() called with: span = ${span.name}")
        delegateSpanProcessor.onEnd(span)
    }

    override fun onStart(
        parentContext: Context,
        span: ReadWriteSpan,
    ) {
        // parentContext is logged through its toString, so the line shows whatever that Context
        // renders.
        Log.d("onStart() called with: parentContext = $parentContext, span = ${span.name}")
        delegateSpanProcessor.onStart(parentContext, span)
    }
}
