package com.fenvevo.observabilitylib

import com.fenvevo.observabilitylib.core.LogOwner
import com.fenvevo.observabilitylib.core.exporter.Exporter
import com.fenvevo.observabilitylib.core.modifier.Modifier

object ObservabilityFactory {

    /**
     * One manager is shared by every call; it is created on first use under a lock, so setUp and
     * getProvider always reach the same instance.
     */
    private val observabilityManager: ObservabilityManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ObservabilityManager()
    }

    /**
     * Sets up the library. Can be called multiple times to update the config;
     * each call clears the cached providers.
     *
     * @param modifiers These modifiers will be applied to each logger for each call across the application.
     * This is useful for: data enriching, sanitization and so on.
     * @param exporters Exporters are responsible for passing along the logs.
     * @param enableDebugLogs Enable extended logs.
     */
    fun setUp(
        modifiers: List<Modifier>,
        exporters: List<Exporter>,
        enableDebugLogs: Boolean = false,
    ) {
        // Providers handed out before this call keep the old modifiers and exporters; only
        // providers fetched afterwards pick up the new config.
        observabilityManager.apply {
            // updates logger config
            update(modifiers, exporters, enableDebugLogs)
        }
    }

    /**
     * Returns the provider for the given domain, reusing a cached one if still available.
     *
     * @param modifiers Scoped modifiers, [forDomain] scoped.
     */
    fun getProvider(
        forDomain: String,
        owner: LogOwner,
        modifiers: List<Modifier> = emptyList()
    ): ObservabilityProvider =
        observabilityManager.getProvider(forDomain, owner, modifiers)
}
