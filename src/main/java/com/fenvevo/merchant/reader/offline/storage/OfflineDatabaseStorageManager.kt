/*
 * Reads and deletes stored offline transactions on the IO dispatcher and treats a missing database
 * as an empty table.
 */
package com.fenvevo.merchant.reader.offline.storage

import com.fenvevo.merchant.reader.offline.utils.CoroutinesDispatcherProvider
import javax.inject.Inject
import kotlinx.coroutines.withContext

class OfflineDatabaseStorageManager @Inject constructor(
    private val sumUpAppDatabase: SumUpAppDatabase?,
    private val dispatcher: CoroutinesDispatcherProvider,
) : OfflineStorageManager {
    override suspend fun getOfflineTransactions() = withContext(dispatcher.io) {
        sumUpAppDatabase?.offlineTransactionDao()?.getAll().orEmpty()
    }

    /**
     * Both presence and count load every row and take the list size, so their cost grows with the
     * table.
     */
    override suspend fun hasOfflineTransactions() = getPendingTransactionsCount() > 0

    override suspend fun getPendingTransactionsCount() = getOfflineTransactions().size

    override suspend fun deleteOfflineTransactions() = withContext(dispatcher.io) {
        // ?: Unit makes the no-database path return Unit, the same type as the delete call.
        sumUpAppDatabase?.offlineTransactionDao()?.deleteAll() ?: Unit
    }
}
