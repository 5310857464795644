/*
 * Tells whether geolocation is on by asking the remote config for one flag on every call, with no
 * caching here.
 */
package com.fenvevo.merchant.reader.helpers

import com.fenvevo.core.featureflag.remote.RemoteConfigFlag

import javax.inject.Inject

class SumupGoGeoLocationFeatureFlag @Inject constructor(
    private val remoteConfig: RemoteConfigFlag,
) {

    fun isEnabled(): Boolean {
        return remoteConfig.isEnabled(FLAG_IDENTIFIER)
    }

    companion object {
        private const val FLAG_IDENTIFIER = "enable_geolocation"
    }
}
