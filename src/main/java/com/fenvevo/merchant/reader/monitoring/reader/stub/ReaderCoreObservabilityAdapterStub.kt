package com.fenvevo.merchant.reader.monitoring.reader.stub

import com.fenvevo.reader.core.tracking.ReaderCoreObservabilityAdapterApi

import javax.inject.Inject

/**
 * Every method discards its arguments, so nothing sent through this adapter is recorded anywhere.
 */
class ReaderCoreObservabilityAdapterStub @Inject constructor() : ReaderCoreObservabilityAdapterApi {

    override fun logEvent(name: String, tags: Map<String, String>) {
        // No-op as coreObservability is a stub
    }

    override fun logException(message: String) {
        // No-op as coreObservability is a stub
    }

    override fun logMetric(name: String, tags: Map<String, String>) {
        // No-op as coreObservability is a stub
    }
}
