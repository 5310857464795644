/*
 * Offline session limits are either absent or a set of amount, count and duration values.
 */
package com.fenvevo.contract.offline.model

sealed interface OfflineSessionLimitsState {
    /**
     * Singleton case, so callers can match it with when.
     */
    data object LimitsNotPresent : OfflineSessionLimitsState {
        override fun toString(): String {
            return "LimitsNotPresent"
        }
    }

    data class Limits(
        val maxAmountPerSession: Int,
        val maxAmountPerTransaction: Int,
        val minAmountPerTransaction: Int,
        val maxTransactionsPerSession: Int,
        val transactionSessionDuration: Long
    ) : OfflineSessionLimitsState
}
