/*
 * Answers remote feature-flag queries. boolForIdentifier passes the key straight through, while
 * isEnabled looks up a per-key configuration and checks it against the current business country
 * code and merchant code.
 */
package com.fenvevo.core.featureflag.remote

import com.fenvevo.analyticskit.RemoteConfig
import com.fenvevo.analyticskit.model.RemoteFeatureConfiguration
import com.fenvevo.core.tmp.bridge.user.UserDetailsProvider
import javax.inject.Inject

class RemoteConfigFlag @Inject constructor(
    private val remoteConfig: RemoteConfig,
    private val userDetailsProvider: UserDetailsProvider,
) {

    fun boolForIdentifier(key: String): Boolean {
        return remoteConfig.boolForIdentifier(key)
    }

    fun isEnabled(key: String): Boolean {
        // A key with no remote configuration counts as disabled and does not fall back to
        // boolForIdentifier.
        val remoteFeatureConfiguration: RemoteFeatureConfiguration =
            remoteConfig.remoteFeatureConfigurationForIdentifier(key) ?: return false
        return remoteFeatureConfiguration.isFeatureEnabled(
            userDetailsProvider.businessCountryCode,
            userDetailsProvider.merchantCode,
        )
    }
}
