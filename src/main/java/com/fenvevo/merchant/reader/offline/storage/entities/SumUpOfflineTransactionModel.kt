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
)
