package com.fenvevo.analyticskit.model

/**
 * A remote feature flag whose value depends on the merchant's country.
 */
interface RemoteFeatureConfiguration {
    fun isFeatureEnabled(countryCode: String?, paymentMethod: String?): Boolean
}
