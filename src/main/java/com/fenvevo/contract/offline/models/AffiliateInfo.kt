/*
 * Holds affiliate key and app id; transaction id and extra entries may be null.
 */
package com.fenvevo.contract.offline.models

data class AffiliateInfo(
    val affiliateKey: String,
    val appId: String,
    val foreignTransactionId: String?,
    val additionInfo: Map<String, String>?,
)
