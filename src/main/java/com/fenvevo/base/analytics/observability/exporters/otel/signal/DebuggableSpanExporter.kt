/*
 * Wraps another OpenTelemetry span exporter and forwards every export, flush and shutdown call to
 * it unchanged, writing a debug log line before each one so exporter traffic can be followed in
 * the logs.
 */
package com.fenvevo.base.analytics.observability.exporters.otel.signal

import com.fenvevo.android.logging.Log
import io.opentelemetry.sdk.common.CompletableResultCode
import io.opentelemetry.sdk.trace.data.SpanData
import io.opentelemetry.sdk.trace.export.SpanExporter

internal class DebuggableSpanExporter(
    private val delegateSpanExporter: SpanExporter,
) : SpanExporter {
    override fun export(spans: Collection<SpanData>): CompletableResultCode {
        // Logs the batch size, plus the first span's name only when the batch is non-empty; an
        // empty batch logs just the count.
        Log.d("export() called with: ${spans.size} spans${spans.takeIf { it.isNotEmpty() }?.first()?.let { " [first: ${it.name}]" } ?: ""}")
        return delegateSpanExporter.export(spans)
    }

    override fun flush(): CompletableResultCode {
        Log.d("flush() called")
        return delegateSpanExporter.flush()
    }

    override fun shutdown(): CompletableResultCode {
        Log.d("shutdown() called")
        return delegateSpanExporter.shutdown()
    }
}
