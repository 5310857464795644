package com.fenvevo.merchant.reader

import com.fenvevo.merchant.reader.di.dagger.DaggerHandler

/**
 * The reader module's process-wide state: whether it runs as the SDK inside another app, and the
 * DaggerHandler whose graph the module's classes read. SumUpState sets it up once at start.
 */
class ReaderModuleCoreState private constructor() {
    private var sdk = false
    private lateinit var daggerHandler: DaggerHandler

    /** Injected by ReaderComponent.inject(ReaderModuleCoreState) once the graph is built. */
    lateinit var observabilityInitialization: ObservabilityInitialization

    internal fun setUp(isSDK: Boolean, handler: DaggerHandler) {
        sdk = isSDK
        daggerHandler = handler
    }

    fun isSDK(): Boolean = sdk

    // Named for the Java callers (SumUpAPIHelper), which read it past the internal name mangling.
    @JvmName("getDaggerHandler")
    internal fun getDaggerHandler(): DaggerHandler = daggerHandler

    companion object {
        private val instance = ReaderModuleCoreState()

        @JvmStatic
        fun Instance(): ReaderModuleCoreState = instance
    }
}
