/*
 * Reads and writes per-flag boolean overrides in the qualified feature flag store. Reads block the
 * calling thread until the store answers, while writes and resets are launched on an IO scope and
 * return at once, so a read right after a write may still see the old value. A null name reads as
 * the default and writes nothing.
 */
package com.fenvevo.core.featureflag.local

import com.fenvevo.core.featureflag.di.FeatureFlagStorage
import com.fenvevo.core.localstorage.PreferencesDataStore
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class FeatureFlagPreferenceManager
    @Inject
    constructor(
        @FeatureFlagStorage private val preferencesDataStore: PreferencesDataStore,
    ) {
        // SupervisorJob keeps one failed write from cancelling later ones.
        private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        fun getFeatureFlag(
            featureName: String?,
            isEnabledByDefault: Boolean,
        ) = runBlocking {
            featureName?.let { preferencesDataStore.getBoolean(it, isEnabledByDefault) } ?: isEnabledByDefault
        }

        fun setFeatureFlag(
            featureName: String?,
            isEnabled: Boolean,
        ) {
            if (featureName == null) return

            coroutineScope.launch {
                preferencesDataStore.put(featureName, isEnabled)
            }
        }

        fun resetToDefaultFeatureFlags() {
            coroutineScope.launch {
                FeatureFlagConfiguration.entries.forEach {
                    preferencesDataStore.remove(it.featureName)
                }
            }
        }
    }
