/*
 * A limit check's result: Valid, or NotValid with the TransactionStatus to report.
 */
package com.fenvevo.merchant.reader.offline.limits.domain.contracts

import com.fenvevo.contract.models.TransactionStatus

sealed class OfflineValidationResult {
    data object Valid : OfflineValidationResult()
    data class NotValid(val status: TransactionStatus) : OfflineValidationResult()
}
