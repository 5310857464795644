/*
 * Room queries that read all stored offline transactions in no set order, or delete them all.
 */
package com.fenvevo.merchant.reader.offline.storage.dao

import androidx.room.Dao
import androidx.room.Query
import com.fenvevo.merchant.reader.offline.storage.entities.SumUpOfflineTransactionModel

@Dao
interface OfflineTransactionDao {
    @Query("SELECT * FROM offline_transactions")
    fun getAll(): List<SumUpOfflineTransactionModel>

    @Query("DELETE FROM offline_transactions")
    fun deleteAll()
}
