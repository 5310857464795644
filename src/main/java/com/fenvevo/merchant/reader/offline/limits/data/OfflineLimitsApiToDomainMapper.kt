/*
 * Builds the stored limits model from the API limits and the session length, copying the amounts
 * as they are and moving transactionCountPerSession into maxTransactionsPerSession.
 */
package com.fenvevo.merchant.reader.offline.limits.data

import com.fenvevo.contract.offline.models.OfflineLimitsDetails
import com.fenvevo.merchant.reader.offline.limits.domain.model.OfflineTransactionLimits
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Example: maxSessionDurationMin 30 becomes 1,800,000 ms; the Int is widened to Long before the
 * conversion.
 */
class OfflineLimitsApiToDomainMapper @Inject constructor() {
    /** The session duration comes in minutes and is kept in milliseconds. */
    fun map(apiLimits: OfflineLimitsDetails, maxSessionDurationMin: Int) = OfflineTransactionLimits(
        maxAmountPerSession = apiLimits.maxAmountPerSession,
        maxAmountPerTransaction = apiLimits.maxAmountPerTransaction,
        minAmountPerTransaction = apiLimits.minAmountPerTransaction,
        maxTransactionsPerSession = apiLimits.transactionCountPerSession,
        transactionSessionDuration = TimeUnit.MINUTES.toMillis(maxSessionDurationMin.toLong()),
    )
}
