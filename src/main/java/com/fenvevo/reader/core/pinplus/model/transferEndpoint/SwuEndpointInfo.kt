/*
 * Decodes an endpoint state from reader bytes by matching their integer value against each entry,
 * returning UNKNOWN when none matches.
 */
package com.fenvevo.reader.core.pinplus.model.transferEndpoint

import com.fenvevo.reader.core.utils.HexUtils

enum class SwuEndpointInfo(val value: Int) {
    IDLE(1),
    DOWNLOADING(2),
    READY_TO_INSTALL(3),
    UNKNOWN(255);

    companion object {
        fun fromValue(value: ByteArray?): SwuEndpointInfo {
            val intValue = HexUtils.binaryBsToInt(value)
            return entries.firstOrNull { it.value == intValue } ?: UNKNOWN
        }
    }
}
