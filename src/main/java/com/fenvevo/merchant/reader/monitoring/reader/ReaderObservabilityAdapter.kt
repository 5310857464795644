/*
 * Sends reader events, metrics and exceptions to the reader observability provider, turning string
 * tags into LogParameterValue maps and writing a local log line first. logFirmwareDownloadEvent
 * builds its own tags (reader type, capped duration, step) and routes them through logEvent. The
 * reader type is read from ReaderPreferencesManager at call time, so one must already be saved.
 */
package com.fenvevo.merchant.reader.monitoring.reader

import com.fenvevo.android.logging.Log
import com.fenvevo.base.analytics.observability.observabilityStringValueOrEmpty
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager
import com.fenvevo.observabilitylib.ObservabilityProvider
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.tracking.event.LogEvent
import com.fenvevo.observabilitylib.tracking.exception.LogException
import com.fenvevo.observabilitylib.tracking.metric.LogMetric
import javax.inject.Inject

class ReaderObservabilityAdapter @Inject constructor(
    @ReaderObservability private val observabilityProvider: ObservabilityProvider,
    private val readerPreferencesManager: ReaderPreferencesManager
) : ReaderObservabilityAdapterApi {


    override fun logEvent(name: String, tags: Map<String, String>) {
        Log.v("logEvent() called with $name")

        // Keys are kept as given, and each value becomes a string parameter.
        val keyValues: Map<String, LogParameterValue> = buildMap {
            tags.forEach { (key, value) ->
                val logValue = value.observabilityStringValueOrEmpty()
                put(key, logValue)
            }
        }
        observabilityProvider.eventLogger.logEventSupport(LogEvent(name, keyValues))
    }

    /**
     * The message is wrapped in an IllegalStateException created here, so the stack trace sent
     * points to this method, not to the caller.
     */
    override fun logException(message: String) {
        Log.e(message)
        observabilityProvider.exceptionLogger.logExceptionSupport(
            LogException(
                error = IllegalStateException(message)
            )
        )
    }

    override fun logFirmwareDownloadEvent(step: Step, startDownloadTime: Long?) {
        val parameters = mutableMapOf<String, String>()

        // The !! throws NullPointerException when no reader type has been saved.
        parameters[READER_TYPE] = readerPreferencesManager.savedReaderType!!.name
        if (startDownloadTime != null) {
            // Elapsed time rounded to the nearest second
            val duration = (System.currentTimeMillis() - startDownloadTime + 500L).toInt() / 1000
            parameters[DOWNLOAD_TIME] = sanitizeDownloadTime(duration).toString()
        }
        parameters[STEP] = step.name

        logEvent(EVENT_DOWNLOAD_FIRMWARE, parameters)
    }

    /**
     * Same tag conversion as logEvent, but the result is sent to the metric logger.
     */
    override fun logMetric(name: String, tags: Map<String, String>) {
        Log.v("logMetric() called with $name")
        val keyValues: Map<String, LogParameterValue> = buildMap {
            tags.forEach { (key, value) ->
                val logValue = value.observabilityStringValueOrEmpty()
                put(key, logValue)
            }
        }
        observabilityProvider.metricLogger.logMetricSupport(LogMetric(name, keyValues))
    }

    /**
     * Only the upper bound is enforced, so a negative duration from a future start time passes
     * through unchanged.
     */
    private fun sanitizeDownloadTime(downloadTime: Int): Int {
        return downloadTime.coerceAtMost(MAX_DOWNLOAD_TIME_IN_SECOND)
    }

    companion object {
        private const val EVENT_DOWNLOAD_FIRMWARE = "download_firmware"
        /**
         * The only key in this companion that is visible outside the class.
         */
        const val READER_TYPE = "reader_type"
        private const val DOWNLOAD_TIME = "download_time"
        private const val STEP = "step"
        private const val MAX_DOWNLOAD_TIME_IN_SECOND = 60
    }
}
