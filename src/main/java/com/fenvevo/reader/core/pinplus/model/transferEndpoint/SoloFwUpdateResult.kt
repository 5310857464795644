/*
 * Represents a solo firmware update outcome as either a Success holding a status string or an
 * Error holding a status string and an optional error code.
 */
package com.fenvevo.reader.core.pinplus.model.transferEndpoint

sealed interface SoloFwUpdateResult {

    enum class SoloFwUpdateResultErrorCode {
        TIMEOUT_ERROR,
        CARD_READER_ERROR,
        CARD_READER_UNAVAILABLE,
        FEATURE_UNAVAILABLE,
        SOLO_FIRMWARE_NOT_SUPPORTED,
        FAIL,
        GENERIC_ERROR,
        FAILED_TO_FETCH_DELEGATED_TOKEN,
    }

    data class Success(
        val statusCode: String = "OK",
    ) : SoloFwUpdateResult

    @Suppress("MaxLineLength")
    data class Error(
        val statusCode: String = "GENERIC_ERROR",
        val errorCode: SoloFwUpdateResultErrorCode? = null,
    ) : Exception(), SoloFwUpdateResult
}
