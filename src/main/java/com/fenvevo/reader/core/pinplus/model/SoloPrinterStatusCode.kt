package com.fenvevo.reader.core.pinplus.model

/** Endpoint status of the Solo printer status query (-1: a reply without endpoint status). */
enum class SoloPrinterStatusCode(val status: Int) {
    INCOMPATIBLE_FIRMWARE(-1),
    OK(0),
    UNKNOWN(0xFF00),
}
