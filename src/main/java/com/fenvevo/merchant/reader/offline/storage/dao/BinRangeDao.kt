/*
 * Room queries on the BIN range table: a validity date, an inclusive lookup by BIN, a bulk insert
 * and a clear.
 */
package com.fenvevo.merchant.reader.offline.storage.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.fenvevo.merchant.reader.offline.storage.entities.BinRangeEntity

@Dao
interface BinRangeDao {
    /**
     * With no ORDER BY, the date of any row may come back; the result is null when the table is
     * empty.
     */
    @Query("SELECT validityDate FROM bin_ranges LIMIT 1")
    fun getDataValidity(): String?

    @Query("SELECT * FROM bin_ranges WHERE startBin <= :bin AND endBin >= :bin")
    fun getRangesForCardBin(bin: Int): List<BinRangeEntity>

    @Insert
    fun insertAll(ranges: List<BinRangeEntity>)

    @Query("DELETE FROM bin_ranges")
    fun deleteAll()
}
