package com.fenvevo.contract.contracts

/** Which reader features the host (app or SDK) switches on. */
interface FeatureInitializationContract {
    fun isSoloFirmwareUpdateFeatureEnabled(): Boolean
    val isSoloPrinterFeatureEnabled: Boolean
    fun isTerminateTransactionFromAppEnabledByDefault(): Boolean
}
