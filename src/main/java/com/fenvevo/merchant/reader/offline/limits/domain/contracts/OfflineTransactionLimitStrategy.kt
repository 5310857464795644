/*
 * One limit rule: it checks an amount and the stored transactions, returning Valid or NotValid.
 */
package com.fenvevo.merchant.reader.offline.limits.domain.contracts

import com.fenvevo.merchant.reader.offline.limits.domain.model.OfflineTransactionData

interface OfflineTransactionLimitStrategy {
    suspend fun isLimitExceeded(offlineTransactionData: OfflineTransactionData): OfflineValidationResult
}
