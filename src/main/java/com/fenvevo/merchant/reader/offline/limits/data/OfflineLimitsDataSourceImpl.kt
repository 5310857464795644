/*
 * Persists OfflineTransactionLimits in the offline key-value store, one key per field, and
 * rebuilds the model on read: the four Int limits go through putInt/getInt and the millisecond
 * duration through putLong/getLong.
 */
package com.fenvevo.merchant.reader.offline.limits.data

import com.fenvevo.contract.offline.data.OfflineLocalDataStoreContract
import com.fenvevo.merchant.reader.offline.limits.domain.contracts.OfflineLimitsDataSource
import com.fenvevo.merchant.reader.offline.limits.domain.model.OfflineTransactionLimits
import javax.inject.Inject

/** Keeps the limits of the last security patch in the offline store; absent limits read as 0. */
class OfflineLimitsDataSourceImpl @Inject constructor(
    private val localDataStore: OfflineLocalDataStoreContract,
) : OfflineLimitsDataSource {
    /**
     * Each field is a separate put, so a read that falls between these calls can see old and new
     * values mixed.
     */
    override fun saveOfflineTxLimits(limits: OfflineTransactionLimits) = with(localDataStore) {
        putInt(MAX_AMOUNT_PER_SESSION, limits.maxAmountPerSession)
        putInt(MAX_AMOUNT_PER_TRANSACTION, limits.maxAmountPerTransaction)
        putInt(MIN_AMOUNT_PER_TRANSACTION, limits.minAmountPerTransaction)
        putInt(MAX_TRANSACTIONS_PER_SESSION, limits.maxTransactionsPerSession)
        putLong(TRANSACTION_SESSION_DURATION, limits.transactionSessionDuration)
    }

    /**
     * Every call reads each key again and nothing is cached, so a new save shows at the next read.
     */
    override fun getOfflineTxLimits() = with(localDataStore) {
        OfflineTransactionLimits(
            maxAmountPerSession = getInt(MAX_AMOUNT_PER_SESSION, 0),
            maxAmountPerTransaction = getInt(MAX_AMOUNT_PER_TRANSACTION, 0),
            minAmountPerTransaction = getInt(MIN_AMOUNT_PER_TRANSACTION, 0),
            maxTransactionsPerSession = getInt(MAX_TRANSACTIONS_PER_SESSION, 0),
            transactionSessionDuration = getLong(TRANSACTION_SESSION_DURATION, 0L),
        )
    }

    /**
     * Changing a key string leaves values saved earlier under the old key, where nothing reads
     * them, so those limits are lost to readers.
     */
    private companion object {
        const val MAX_AMOUNT_PER_SESSION = "offline_limits_max_amount_per_session"
        const val MAX_AMOUNT_PER_TRANSACTION = "offline_limits_max_amount_per_transaction"
        const val MIN_AMOUNT_PER_TRANSACTION = "offline_limits_min_amount_per_transaction"
        const val MAX_TRANSACTIONS_PER_SESSION = "offline_limits_max_transactions_per_session"
        const val TRANSACTION_SESSION_DURATION = "offline_limits_transaction_session_duration"
    }
}
