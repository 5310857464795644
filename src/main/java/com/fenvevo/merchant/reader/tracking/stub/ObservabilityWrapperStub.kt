package com.fenvevo.merchant.reader.tracking.stub

import com.fenvevo.base.analytics.observability.ObservabilityWrapper
import javax.inject.Inject

/** The SDK starts its observability in ObservabilityInitialization, not through this wrapper. */
class ObservabilityWrapperStub @Inject constructor() : ObservabilityWrapper {
    override fun initLightweightSync() = Unit
    override suspend fun scheduleHeavyOtelCompletion() = Unit
}
