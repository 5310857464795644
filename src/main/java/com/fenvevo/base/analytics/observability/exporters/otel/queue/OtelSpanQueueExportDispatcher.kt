/*
 * Holds finished spans in a bounded list until the real span exporter is attached. One shared
 * pending result answers every export call that buffered spans. When the delegate arrives, that
 * result follows the outcome of exporting the backlog; overflow or shutdown before then fails it.
 * A lock guards the buffer and the pending result, and the volatile delegate lets exports skip the
 * lock once attached.
 */
package com.fenvevo.base.analytics.observability.exporters.otel.queue

import com.fenvevo.android.logging.Log
import io.opentelemetry.sdk.common.CompletableResultCode
import io.opentelemetry.sdk.trace.data.SpanData
import io.opentelemetry.sdk.trace.export.SpanExporter

/**
 * Buffers spans until the real exporter is attached via [setDelegate],
 * then forwards everything to it.
 */
class OtelSpanQueueExportDispatcher(
    private val maxBufferedSpans: Int = DEFAULT_MAX_BUFFERED_SPANS,
) : SpanExporter {

    private val lock = Any()
    private val buffer = ArrayList<SpanData>()

    /**
     * Read without the lock on the fast path of export. Nothing here sets it back to null.
     */
    @Volatile
    private var delegate: SpanExporter? = null
    /**
     * One result handed to every caller whose spans were buffered, resolved together by
     * setDelegate or failed by overflow or shutdown.
     */
    private var pendingExport: CompletableResultCode? = null

    init {
        // With a cap of zero, no span could be buffered before attach.
        require(maxBufferedSpans > 0) { "maxBufferedSpans must be positive" }
    }

    /**
     * Mirrors the success or failure of other onto this result once other completes.
     */
    private fun CompletableResultCode.completeWith(other: CompletableResultCode) {
        other.whenComplete {
            if (other.isSuccess) {
                succeed()
            } else {
                fail()
            }
        }
    }

    /**
     * Catches anything the delegate throws and returns a failed result instead.
     */
    private fun exportWithDelegate(
        delegate: SpanExporter,
        spans: Collection<SpanData>,
    ): CompletableResultCode =
        try {
            delegate.export(spans)
        } catch (t: Throwable) {
            Log.e("OTEL span queue: delegate export threw", t)
            CompletableResultCode().apply { fail() }
        }

    private fun failAndClearPendingExport() {
        pendingExport?.fail()
        pendingExport = null
    }

    private fun overflowFailure(): CompletableResultCode =
        CompletableResultCode().apply { fail() }

    override fun export(spans: Collection<SpanData>): CompletableResultCode {
        // An empty batch succeeds at once and is never buffered.
        if (spans.isEmpty()) {
            return CompletableResultCode.ofSuccess()
        }
        val activeDelegate = delegate
        if (activeDelegate != null) {
            return exportWithDelegate(activeDelegate, spans)
        }

        val attachedDelegate = synchronized(lock) {
            // Checks again inside the lock in case setDelegate ran after the volatile read. Those
            // spans are then exported directly.
            delegate?.let { return@synchronized it }

            // For example, with a cap of 5000, 5000 already buffered, and 3 new spans, the
            // capacity is 0. Nothing is kept, and the call fails.
            val remainingCapacity = (maxBufferedSpans - buffer.size).coerceAtLeast(0)
            val acceptedSpans = spans.take(remainingCapacity)
            buffer.addAll(acceptedSpans)

            if (remainingCapacity == 0 && spans.isNotEmpty()) {
                // Also fails every earlier caller holding the pending result, though their spans
                // remain buffered for attach.
                failAndClearPendingExport()
                return overflowFailure()
            }

            // A partial accept, for example 10 of 25 spans kept: the kept spans stay queued, but
            // this caller gets a failure.
            if (remainingCapacity < spans.size) {
                val dropped = spans.size - remainingCapacity
                Log.w(
                    "OTEL span buffer overflow before OTLP delegate was set; $dropped span(s) dropped",
                )
                failAndClearPendingExport()
                return overflowFailure()
            }

            // All buffering callers share this single result.
            return pendingExport ?: CompletableResultCode().also { result ->
                pendingExport = result
            }
        }
        return exportWithDelegate(attachedDelegate, spans)
    }

    override fun flush(): CompletableResultCode {
        val delegateToFlush = synchronized(lock) { delegate }
        // With no delegate, the buffer is left as is and flush succeeds.
        return delegateToFlush?.let { exporter ->
            try {
                exporter.flush()
            } catch (t: Throwable) {
                Log.e("OTEL span queue: delegate flush threw", t)
                CompletableResultCode().apply { fail() }
            }
        } ?: CompletableResultCode.ofSuccess()
    }

    fun setDelegate(realExporter: SpanExporter) {
        val buffered: List<SpanData>
        val queuedExportResult: CompletableResultCode?

        synchronized(lock) {
            // The first exporter attached stays; repeat calls only log.
            if (delegate != null) {
                Log.d("OTEL span exporter delegate already set; skipping duplicate attach")
                return
            }

            delegate = realExporter
            // The copy is made under the lock, and the export runs outside it. The buffer is
            // trimmed because nothing refills it after attach.
            buffered = buffer.toList()
            buffer.clear()
            buffer.trimToSize()

            queuedExportResult = pendingExport
            pendingExport = null
        }

        if (buffered.isNotEmpty()) {
            try {
                // Sends the backlog in one batch. The shared pending result succeeds or fails with
                // it, and fails if the call throws.
                val activeExport = realExporter.export(buffered)
                if (queuedExportResult != null) {
                    activeExport.whenComplete {
                        queuedExportResult.completeWith(activeExport)
                    }
                }
            } catch (t: Throwable) {
                Log.e("OTEL span queue: delegate export threw; failing pending result", t)
                queuedExportResult?.fail()
            }
        } else if (queuedExportResult != null) {
            queuedExportResult.succeed()
        }
    }

    override fun shutdown(): CompletableResultCode {
        // Shutting down before attach drops buffered spans and fails waiting callers. The delegate
        // stays null, so attaching later still works.
        val delegateToShutdown = synchronized(lock) {
            if (delegate == null) {
                buffer.clear()
                buffer.trimToSize()
                failAndClearPendingExport()
            }

            delegate
        }

        return delegateToShutdown?.let { exporter ->
            try {
                exporter.shutdown()
            } catch (t: Throwable) {
                Log.e("OTEL span queue: delegate shutdown threw", t)
                CompletableResultCode().apply { fail() }
            }
        } ?: CompletableResultCode.ofSuccess()
    }

    companion object {
        /**
         * Default cap on spans held before attach.
         */
        private const val DEFAULT_MAX_BUFFERED_SPANS = 5_000
    }
}
