package com.fenvevo.reader.core.tracking

/** Where the reader core sends its events, errors and metrics. */
interface ReaderCoreObservabilityAdapterApi {
    fun logEvent(name: String, tags: Map<String, String>)
    fun logException(message: String)
    fun logMetric(name: String, tags: Map<String, String>)
}
