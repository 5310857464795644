/*
 * Stores the outcome of an offline card transaction for an order model, passed in as a single
 * value.
 */
package com.fenvevo.contract.offline.order

import java.math.BigDecimal

interface SetOfflineOrderModelTxInfoUseCase {
    operator fun invoke(offlineOrderTxInfo: OfflineOrderTxInfo)

    /**
     * Only the approval flag is required; every other detail is nullable and may be left unknown.
     */
    data class OfflineOrderTxInfo(
        val merchantCode: String?,
        val isTxApproved: Boolean,
        val cardScheme: String?,
        val installments: Int?,
        val lastFourCardDigits: String?,
        val tipAmount: BigDecimal?,
        val affiliateForeignTransactionId: String?,
    )
}
