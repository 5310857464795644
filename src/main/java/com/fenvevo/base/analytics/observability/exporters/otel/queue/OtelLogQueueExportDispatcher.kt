/*
 * Stands in for the real log exporter until one is attached. Records are held in a bounded list,
 * and one shared pending result answers every buffered export call. That result is completed by
 * the first export of the buffer once a delegate arrives, or failed on overflow or shutdown. The
 * lock guards the buffer and the pending result, while the volatile delegate allows a lock-free
 * fast path once it is set.
 */
package com.fenvevo.base.analytics.observability.exporters.otel.queue

import com.fenvevo.android.logging.Log
import io.opentelemetry.sdk.common.CompletableResultCode
import io.opentelemetry.sdk.logs.data.LogRecordData
import io.opentelemetry.sdk.logs.export.LogRecordExporter

/**
 * Buffers log records until the real exporter is attached via [setDelegate],
 * then forwards everything to it.
 */
class OtelLogQueueExportDispatcher(
    private val maxBufferedLogs: Int = DEFAULT_MAX_BUFFERED_LOGS,
) : LogRecordExporter {

    private val lock = Any()
    private val buffer = ArrayList<LogRecordData>()

    /**
     * This is read without the lock in export. No code here ever resets it to null, so once set it
     * stays set.
     */
    @Volatile
    private var delegate: LogRecordExporter? = null
    /**
     * Shared by every export call whose records were buffered. setDelegate resolves it, and
     * overflow or shutdown fails it.
     */
    private var pendingExport: CompletableResultCode? = null

    init {
        // A cap of zero would make every export before attach fail.
        require(maxBufferedLogs > 0) { "maxBufferedLogs must be positive" }
    }

    /**
     * Copies the final outcome of other onto this result once other completes.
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
     * Turns an exception from the delegate into a failed result, so callers always get a result
     * code back.
     */
    private fun exportWithDelegate(
        delegate: LogRecordExporter,
        logs: Collection<LogRecordData>,
    ): CompletableResultCode =
        try {
            delegate.export(logs)
        } catch (t: Throwable) {
            Log.e("OTEL log queue: delegate export threw", t)
            CompletableResultCode().apply { fail() }
        }

    private fun failAndClearPendingExport() {
        pendingExport?.fail()
        pendingExport = null
    }

    private fun overflowFailure(): CompletableResultCode =
        CompletableResultCode().apply { fail() }

    override fun export(logs: Collection<LogRecordData>): CompletableResultCode {
        // Succeeds without touching the buffer, even before a delegate exists.
        if (logs.isEmpty()) {
            return CompletableResultCode.ofSuccess()
        }
        val activeDelegate = delegate
        if (activeDelegate != null) {
            return exportWithDelegate(activeDelegate, logs)
        }

        val attachedDelegate = synchronized(lock) {
            // Checks again under the lock, because setDelegate may have drained the buffer since
            // the volatile read. Late records then go straight to the delegate instead of into a
            // buffer that is never read again.
            delegate?.let { return@synchronized it }

            // For example, with a cap of 5000 and 4990 buffered, a batch of 25 gives a capacity of
            // 10. The first 10 are kept, 15 are dropped, and the call fails.
            val remainingCapacity = (maxBufferedLogs - buffer.size).coerceAtLeast(0)
            val acceptedLogs = logs.take(remainingCapacity)
            buffer.addAll(acceptedLogs)

            if (remainingCapacity == 0 && logs.isNotEmpty()) {
                // Earlier callers sharing the pending result are failed too. Their records stay
                // buffered and are still sent on attach.
                failAndClearPendingExport()
                return overflowFailure()
            }

            // Some records were accepted but the call still reports failure, because part of the
            // batch was lost.
            if (remainingCapacity < logs.size) {
                val dropped = logs.size - remainingCapacity
                Log.w(
                    "OTEL log buffer overflow before OTLP delegate was set; $dropped log record(s) dropped",
                )
                failAndClearPendingExport()
                return overflowFailure()
            }

            // Reuses the existing pending result, so one completion answers every caller that
            // buffered.
            return pendingExport ?: CompletableResultCode().also { result ->
                pendingExport = result
            }
        }
        return exportWithDelegate(attachedDelegate, logs)
    }

    override fun flush(): CompletableResultCode {
        val delegateToFlush = synchronized(lock) { delegate }
        // Before attach there is nothing to flush. Buffered records stay queued, and flush reports
        // success.
        return delegateToFlush?.let { exporter ->
            try {
                exporter.flush()
            } catch (t: Throwable) {
                Log.e("OTEL log queue: delegate flush threw", t)
                CompletableResultCode().apply { fail() }
            }
        } ?: CompletableResultCode.ofSuccess()
    }

    fun setDelegate(realExporter: LogRecordExporter) {
        val buffered: List<LogRecordData>
        val queuedExportResult: CompletableResultCode?

        synchronized(lock) {
            // Only the first delegate is kept; later calls change nothing.
            if (delegate != null) {
                Log.d("OTEL log exporter delegate already set; skipping duplicate attach")
                return
            }

            delegate = realExporter
            // The snapshot is taken under the lock, and export runs after the lock is released.
            // trimToSize frees memory because the buffer is never filled again once a delegate is
            // set.
            buffered = buffer.toList()
            buffer.clear()
            buffer.trimToSize()

            queuedExportResult = pendingExport
            pendingExport = null
        }

        if (buffered.isNotEmpty()) {
            try {
                // The whole backlog goes out in one call, and the shared pending result takes on
                // that call's outcome.
                val activeExport = realExporter.export(buffered)
                if (queuedExportResult != null) {
                    activeExport.whenComplete {
                        queuedExportResult.completeWith(activeExport)
                    }
                }
            } catch (t: Throwable) {
                Log.e("OTEL log queue: delegate export threw; failing pending result", t)
                queuedExportResult?.fail()
            }
        } else if (queuedExportResult != null) {
            queuedExportResult.succeed()
        }
    }

    override fun shutdown(): CompletableResultCode {
        // Without a delegate, buffered records are discarded and waiting callers fail. Because the
        // delegate stays null, a later setDelegate can still attach.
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
                Log.e("OTEL log queue: delegate shutdown threw", t)
                CompletableResultCode().apply { fail() }
            }
        } ?: CompletableResultCode.ofSuccess()
    }

    companion object {
        private const val DEFAULT_MAX_BUFFERED_LOGS = 5_000
    }
}
