package com.fenvevo.reader.core.pinplus.model.transferEndpoint

import com.fenvevo.reader.core.utils.HexUtils

/**
 * Indicates additional status codes returned by the card reader in case of unsuccessful operations
 * on transfer endpoints.
 */
internal enum class SwuFailureStatus(
    val value: Int
) {

    NO_ENDPOINT_REGISTERED(0xFC05),

    NO_ENDPOINT_BLOCK_AVAILABLE(0xFC06),

    GENERIC_ERROR(0xFFFF);

    companion object {
        fun fromValue(value: ByteArray): SwuFailureStatus {
            val intValue = HexUtils.binaryBsToInt(value)
            // Any unmatched value maps to GENERIC_ERROR, which is also the entry for 0xFFFF.
            // Callers cannot tell an unknown code from a real 0xFFFF.
            return entries.firstOrNull { it.value == intValue } ?: GENERIC_ERROR
        }
    }
}
