package com.fenvevo.merchant.reader.offline.storage.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A blocked card BIN range of the security patch, valid until validityDate (GMT). */
@Entity(tableName = "bin_ranges")
data class BinRangeEntity(
    val startBin: Int,
    val endBin: Int,
    val validityDate: String,
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
)
