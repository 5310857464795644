/*
 * Holds an access token with its merchant and country codes.
 */
package com.fenvevo.merchant.reader.hybridFwUpdate

data class DelegatedTokenResponse(
    val accessToken: String,
    val merchantCode: String,
    val countryCode: String
)
