package com.fenvevo.merchant.reader.offline.storage

import com.fenvevo.merchant.reader.offline.storage.entities.SumUpOfflineTransactionModel

/** The stored offline transactions; with no database there are none. */
interface OfflineStorageManager {
    suspend fun getOfflineTransactions(): List<SumUpOfflineTransactionModel>
    suspend fun hasOfflineTransactions(): Boolean
    suspend fun getPendingTransactionsCount(): Int
    suspend fun deleteOfflineTransactions()
}
