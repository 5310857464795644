package com.fenvevo.merchant.reader.offline.storage.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.math.BigDecimal

/** A transaction taken during an offline session; transactionStatus is SUCCESSFUL, FAILED or other. */
@Entity(tableName = "offline_transactions")
data class SumUpOfflineTransactionModel(
    @PrimaryKey val clientTransactionId: String,
    val totalAmount: BigDecimal,
    val tipAmount: BigDecimal?,
    val transactionStatus: String,
    val clientStartTime: String? = null,
    val clientTimezone: String? = null,
    val readerResponses: String? = null,
    val description: String? = null,
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val foreignTransactionId: String? = null,
    val appId: String? = null,
    val isBinBlocked: Boolean = false,
)
