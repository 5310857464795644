package com.fenvevo.base.network.model.polling

/**
 * How ShortPollingUseCase polls: [intervalMillis] between calls, multiplied by [backoffMultiplier]
 * per consecutive error up to [maxIntervalMillis]; a null limit means no limit.
 */
data class PollingConfig(
    val intervalMillis: Long,
    val maxAttempts: Int?,
    val maxConsecutiveErrors: Int?,
    val backoffMultiplier: Double,
    val maxIntervalMillis: Long,
) {
    companion object {
        /** Every 2 s with no attempt limit, until 3 errors in a row; backing off up to 30 s. */
        val default = PollingConfig(
            intervalMillis = 2_000L,
            maxAttempts = null,
            maxConsecutiveErrors = 3,
            backoffMultiplier = 2.0,
            maxIntervalMillis = 30_000L,
        )
    }
}
