package com.fenvevo.merchant.reader.helpers

import com.fenvevo.analyticskit.RemoteConfig
import com.fenvevo.core.datetime.utils.LocaleUtils

import javax.inject.Inject

class SumupGoIntegrationsFeatureFlag @Inject constructor(
    private val remoteConfig: RemoteConfig,
) {

    fun isEnabled(): Boolean {
        // get the remote feature configuration to determine if the feature is enabled
        // return true if the feature is enabled, otherwise false
        val config = remoteConfig.remoteFeatureConfigurationForIdentifier(FLAG_IDENTIFIER)
            ?: return false
        // A missing config or a blank device country both mean disabled, because the feature is
        // decided per country.
        val countryCode = LocaleUtils.getLocaleCountryCode()
        if (countryCode.isBlank()) return false
        // paymentMethod is null, so only the country decides the result.
        return config.isFeatureEnabled(
            countryCode = countryCode,
            paymentMethod = null
        )
    }

    companion object {
        private const val FLAG_IDENTIFIER = "enable_sumup_go_integrations"
    }
}
