package com.fenvevo.base.analytics.observability

/**
 * Manages initialization of OpenTelemetry within the app.
 */
interface ObservabilityWrapper {

    /**
     * Lightweight synchronous OpenTelemetry setup.
     */
    fun initLightweightSync()

    /**
     * Completes the heavy, deferred part of the OpenTelemetry setup.
     */
    suspend fun scheduleHeavyOtelCompletion()
}
