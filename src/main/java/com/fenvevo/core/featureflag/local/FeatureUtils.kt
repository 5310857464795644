/*
 * Reads and writes feature flags by their configuration's featureName. Reads go to the preference
 * manager, with the provider's default for that name passed as the fallback argument. Writes and
 * resets go straight to the preference manager, so the provider is consulted only on reads.
 */
package com.fenvevo.core.featureflag.local

import javax.inject.Inject

class FeatureUtils @Inject constructor(
    private val featureFlagPreferenceManager: FeatureFlagPreferenceManager,
    private val featureFlagProvider: FeatureFlagProvider
) {

    fun isFeatureEnabled(featureFlagConfiguration: FeatureFlagConfiguration): Boolean {
        return featureFlagPreferenceManager.getFeatureFlag(
            featureFlagConfiguration.featureName,
            featureFlagProvider.isFeatureEnabledByDefault(featureFlagConfiguration.featureName)
        )
    }

    fun setFeature(featureFlagConfiguration: FeatureFlagConfiguration, isEnabled: Boolean) {
        featureFlagPreferenceManager.setFeatureFlag(featureFlagConfiguration.featureName, isEnabled)
    }

    fun resetToDefaultFeatureFlags() {
        featureFlagPreferenceManager.resetToDefaultFeatureFlags()
    }
}
