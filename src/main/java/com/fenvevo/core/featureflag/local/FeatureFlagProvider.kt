/*
 * Resolves a flag name to its configuration entry and works out whether it is on by default for
 * the current build, mapping the entry's EnabledForBuilds tier to a ConfigProvider check. Names
 * absent from FeatureFlagConfiguration give null.
 */
package com.fenvevo.core.featureflag.local

import com.fenvevo.core.system.config.ConfigProvider
import javax.inject.Inject

class FeatureFlagProvider
    @Inject
    constructor(
        private val configProvider: ConfigProvider,
    ) {
        fun getFeatureFlag(featureName: String): FeatureFlag? {
            // find takes the first entry with this name, so duplicate names resolve to the earlier
            // entry.
            val featureFlag =
                FeatureFlagConfiguration.entries.find { it.featureName == featureName } ?: return null

            // For example, a DEV_AND_DODO flag is on by default only when isDebugBuild is true.
            val isEnabledByDefault =
                when (featureFlag.byDefault) {
                    EnabledForBuilds.NONE -> false
                    EnabledForBuilds.DEV -> configProvider.isDev0
                    EnabledForBuilds.DEV_AND_DODO -> configProvider.isDebugBuild
                    EnabledForBuilds.DEV_DODO_AND_KIWI -> configProvider.isTestingBuild
                    EnabledForBuilds.ALL -> true
                }

            val defaultConfig =
                DefaultConfig(
                    enablingCondition = isEnabledByDefault,
                    restartCondition = featureFlag.shouldRestartAfterChange,
                )

            return FeatureFlag(featureFlag.featureName, defaultConfig)
        }

        fun isFeatureEnabledByDefault(featureName: String): Boolean {
            // Comparing to true turns an unknown name into false.
            return getFeatureFlag(featureName)?.defaultConfig?.enablingCondition == true
        }

        data class DefaultConfig(
            val enablingCondition: Boolean,
            val restartCondition: Boolean,
        )

        data class FeatureFlag(
            val featureName: String,
            val defaultConfig: DefaultConfig,
        )

    }
