package com.fenvevo.reader.sdk.contracts

import com.fenvevo.contract.contracts.FeatureInitializationContract
import javax.inject.Inject

/** The SDK builds without the Solo firmware-update, Solo printer and terminate-from-app features. */
class SdkFeatureInitializationContract @Inject constructor() : FeatureInitializationContract {
    override fun isSoloFirmwareUpdateFeatureEnabled() = false
    override val isSoloPrinterFeatureEnabled = false
    override fun isTerminateTransactionFromAppEnabledByDefault() = false
}
