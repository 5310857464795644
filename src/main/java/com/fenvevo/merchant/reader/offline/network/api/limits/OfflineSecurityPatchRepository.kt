/*
 * Security-patch access: the BIN data's validity, a BIN range check, and a limits refresh reported
 * through SecurityPatchUpdateCallback.
 */
package com.fenvevo.merchant.reader.offline.network.api.limits

import com.fenvevo.merchant.reader.offline.callbacks.SecurityPatchUpdateCallback

interface OfflineSecurityPatchRepository {
    suspend fun getBinDataValidity(): String?
    suspend fun isBinInRange(bin: Int?): Boolean
    suspend fun updateOfflineLimits(callback: SecurityPatchUpdateCallback)
}
