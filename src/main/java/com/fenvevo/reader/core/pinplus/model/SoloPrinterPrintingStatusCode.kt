package com.fenvevo.reader.core.pinplus.model

/** Endpoint status of a Solo print job. */
enum class SoloPrinterPrintingStatusCode(val status: Int) {
    OK(0),
    UNKNOWN(0xFF00),
}
