package com.fenvevo.merchant.reader.controllers.usecase.model

/**
 * Holds the [delegatedToken] for a given [merchantId].
 *</br>
 * [countryCode] refers to the country code of the merchant.
*/
data class SoloDelegatedTokenRequestModel(
    val delegatedToken: String,
    val merchantId: String,
    val countryCode: String,
)
