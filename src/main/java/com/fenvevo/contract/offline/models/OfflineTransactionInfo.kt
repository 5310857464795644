/*
 * Records approval and launch-status flags; last4Digits and cardScheme default to null, while
 * cardBin must be passed explicitly.
 */
package com.fenvevo.contract.offline.models

data class OfflineTransactionInfo(
    val isTxApproved: Boolean,
    val last4Digits: String? = null,
    val cardScheme: String? = null,
    val cardBin: String?,
    val isLaunchTransactionResponseStatusOkay: Boolean,
)
