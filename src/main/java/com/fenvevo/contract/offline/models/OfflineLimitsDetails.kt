/*
 * Groups four integer limits: session and per-transaction amounts, plus a per-session transaction
 * count.
 */
package com.fenvevo.contract.offline.models

data class OfflineLimitsDetails(
    val maxAmountPerSession: Int,
    val maxAmountPerTransaction: Int,
    val minAmountPerTransaction: Int,
    val transactionCountPerSession: Int,
)
