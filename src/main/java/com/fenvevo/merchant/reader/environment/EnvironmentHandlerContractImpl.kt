/*
 * Adapts the core EnvironmentHandler to the offline module's contract by passing its saved
 * environment string straight through.
 */
package com.fenvevo.merchant.reader.environment

import com.fenvevo.contract.offline.environment.EnvironmentHandlerContract
import com.fenvevo.core.system.environment.EnvironmentHandler
import javax.inject.Inject

class EnvironmentHandlerContractImpl @Inject constructor(
    private val environmentHandler: EnvironmentHandler,
) : EnvironmentHandlerContract {

    /**
     * The suppression silences the deprecation warning on savedEnvironment, and the value is
     * returned unchanged.
     */
    @Suppress("DEPRECATION")
    override fun getSavedEnvironment(): String = environmentHandler.savedEnvironment
}
