package com.fenvevo.merchant.reader.helpers

import com.fenvevo.core.featureflag.remote.RemoteConfigFlag

import javax.inject.Inject

class ReaderUnsupportedCountriesFeatureFlag @Inject constructor(
    private val remoteConfig: RemoteConfigFlag,
) {

    /**
     * The remote flag is per business country: on where card readers are not supported.
     */
    fun isEnabled(): Boolean {
        return remoteConfig.isEnabled(FLAG_IDENTIFIER)
    }

    companion object {
        private const val FLAG_IDENTIFIER = "reader_unsupported_countries"
    }
}
