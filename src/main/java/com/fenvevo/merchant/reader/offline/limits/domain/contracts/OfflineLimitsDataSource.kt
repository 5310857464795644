/*
 * Saves and reads the offline transaction limits; the read returns a whole model, never null.
 */
package com.fenvevo.merchant.reader.offline.limits.domain.contracts

import com.fenvevo.merchant.reader.offline.limits.domain.model.OfflineTransactionLimits

interface OfflineLimitsDataSource {
    fun saveOfflineTxLimits(limits: OfflineTransactionLimits)
    fun getOfflineTxLimits(): OfflineTransactionLimits
}
