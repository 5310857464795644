package com.fenvevo.merchant.reader.monitoring.reader

/** Reports the reader's events, exceptions, metrics and firmware downloads to observability. */
interface ReaderObservabilityAdapterApi {
    fun logEvent(name: String, tags: Map<String, String>)
    fun logException(message: String)
    fun logFirmwareDownloadEvent(step: Step, startDownloadTime: Long?)
    fun logMetric(name: String, tags: Map<String, String>)
}
