package com.fenvevo.merchant.reader.offline.storage

import androidx.room.Database
import androidx.room.RoomDatabase
import com.fenvevo.merchant.reader.offline.storage.dao.BinRangeDao
import com.fenvevo.merchant.reader.offline.storage.dao.OfflineTransactionDao
import com.fenvevo.merchant.reader.offline.storage.entities.BinRangeEntity
import com.fenvevo.merchant.reader.offline.storage.entities.SumUpOfflineTransactionModel

/**
 * The encrypted offline database. This build runs no Room processor, so there is no generated
 * implementation: building it fails and its users (provideRoomDatabase) go on with no database.
 */
@Database(entities = [SumUpOfflineTransactionModel::class, BinRangeEntity::class], version = 1, exportSchema = false)
abstract class SumUpAppDatabase : RoomDatabase() {
    abstract fun binRangeDao(): BinRangeDao
    abstract fun offlineTransactionDao(): OfflineTransactionDao
}
