package com.fenvevo.base.network.helper

import com.fenvevo.core.featureflag.local.FeatureFlagConfiguration
import com.fenvevo.core.featureflag.local.FeatureUtils
import com.fenvevo.core.system.config.ConfigProvider

import javax.inject.Inject

class BypassSSLHelper @Inject constructor(
    private val configProvider: ConfigProvider,
    private val featureUtils: FeatureUtils
) {

    /**
     * Returns true only for internal builds that have the
     * [FeatureFlagConfiguration.BYPASS_SSL] feature flag enabled.
     */
    fun shouldBypassSSL(): Boolean {
        // The build check comes first, so the feature flag is never read for non-internal builds.
        if (!configProvider.isInternalBuild) return false
        return featureUtils.isFeatureEnabled(FeatureFlagConfiguration.BYPASS_SSL)
    }
}
