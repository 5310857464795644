package com.fenvevo.merchant.reader.offline.limits.domain.model

/**
 * Contains the offline transaction limits
 */
data class OfflineTransactionLimits(
    val maxAmountPerSession: Int,
    val maxAmountPerTransaction: Int,
    val minAmountPerTransaction: Int,
    val maxTransactionsPerSession: Int,
    val transactionSessionDuration: Long,
) {
    private companion object {
        const val MIN_AMOUNT_PER_TRANSACTION_UNSET = 0
    }

    /**
     * True only when every limit is strictly positive, except minAmountPerTransaction, which may
     * also be unset (0).
     */
    val arePresent: Boolean
        get() = maxAmountPerSession > 0 &&
            maxAmountPerTransaction > 0 &&
            minAmountPerTransaction >= MIN_AMOUNT_PER_TRANSACTION_UNSET &&
            maxTransactionsPerSession > 0 &&
            transactionSessionDuration > 0
}
