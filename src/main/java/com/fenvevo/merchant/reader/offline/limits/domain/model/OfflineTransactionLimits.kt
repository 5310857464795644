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
     * True only when every limit is strictly positive; a single zero, e.g. minAmountPerTransaction
     * = 0, makes the whole set count as absent.
     */
    val arePresent: Boolean
        get() = maxAmountPerSession > 0 &&
            maxAmountPerTransaction > 0 &&
            minAmountPerTransaction > 0 &&
            maxTransactionsPerSession > 0 &&
            transactionSessionDuration > 0
}
