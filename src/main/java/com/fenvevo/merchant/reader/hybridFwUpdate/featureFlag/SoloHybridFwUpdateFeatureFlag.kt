/*
 * Gates the Solo hybrid update. It is off in Adyen and terminal app builds, and otherwise on when
 * either the local or the remote flag is set.
 */
package com.fenvevo.merchant.reader.hybridFwUpdate.featureFlag

import com.fenvevo.core.featureflag.local.FeatureFlagConfiguration
import com.fenvevo.core.featureflag.local.FeatureUtils
import com.fenvevo.core.featureflag.remote.RemoteConfigFlag
import com.fenvevo.core.system.config.AppConfigProvider
import javax.inject.Inject

class SoloHybridFwUpdateFeatureFlag @Inject constructor(
    private val featureUtils: FeatureUtils,
    private val appConfigProvider: AppConfigProvider,
    private val remoteConfig: RemoteConfigFlag
) {

    private val isLocalFeatureFlagEnabled: Boolean
        get() = featureUtils.isFeatureEnabled(
            FeatureFlagConfiguration.SOLO_HYBRID_UPDATES
        )

    private val isRemoteFeatureFlagEnabled: Boolean
        get() = remoteConfig.isEnabled("solo_hybrid_updates")

    /**
     * Both flag getters are read again on each call. The remote flag is checked only when the
     * local one is off, and neither is checked when an app-type test fails.
     */
    fun isEnabled(): Boolean =
        !appConfigProvider.isAdyenApp &&
                !appConfigProvider.isTerminalApp &&
                (isLocalFeatureFlagEnabled || isRemoteFeatureFlagEnabled)
}
