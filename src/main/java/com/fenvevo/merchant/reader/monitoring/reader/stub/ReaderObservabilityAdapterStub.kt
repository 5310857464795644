package com.fenvevo.merchant.reader.monitoring.reader.stub

import com.fenvevo.merchant.reader.monitoring.reader.ReaderObservabilityAdapterApi
import com.fenvevo.merchant.reader.monitoring.reader.Step

import javax.inject.Inject

/**
 * Every call is discarded, including firmware download steps. A null startDownloadTime is accepted
 * like any other value and never read.
 */
class ReaderObservabilityAdapterStub @Inject constructor() : ReaderObservabilityAdapterApi {

    override fun logEvent(name: String, tags: Map<String, String>) {
        // No-op as readerObservability is a stub
    }

    override fun logException(message: String) {
        // No-op as readerObservability is a stub
    }

    override fun logFirmwareDownloadEvent(
        step: Step,
        startDownloadTime: Long?,
    ) {
        // No-op as readerObservability is a stub
    }

    override fun logMetric(name: String, tags: Map<String, String>) {
        // No-op as readerObservability is a stub
    }
}
