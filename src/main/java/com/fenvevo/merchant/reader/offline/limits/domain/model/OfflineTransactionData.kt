package com.fenvevo.merchant.reader.offline.limits.domain.model

import com.fenvevo.merchant.reader.offline.storage.entities.SumUpOfflineTransactionModel
import java.math.BigDecimal

/** The amount of the transaction being validated and the session's stored transactions. */
data class OfflineTransactionData(
    val amount: BigDecimal,
    val transactions: List<SumUpOfflineTransactionModel>,
)
