/*
 * Decides whether terminating a transaction from the app is allowed, by combining a remote config
 * boolean with a default taken from the feature initialization contract.
 */
package com.fenvevo.merchant.reader.helpers

import com.fenvevo.analyticskit.RemoteConfig
import com.fenvevo.contract.contracts.FeatureInitializationContract

import javax.inject.Inject

class TerminateTransactionFromAppFeatureFlag @Inject constructor(
    private val remoteConfig: RemoteConfig,
    private val featureInitializationContract: FeatureInitializationContract,
) {
    private fun isDisabled(): Boolean = remoteConfig.boolForIdentifier(
        identifier = "terminate_transaction_from_app",
    )

    /**
     * True when the remote flag reads false, or, whatever the flag says, when the contract enables
     * the feature by default.
     */
    fun isNotDisabled(): Boolean = !isDisabled() ||
            featureInitializationContract.isTerminateTransactionFromAppEnabledByDefault()
}
