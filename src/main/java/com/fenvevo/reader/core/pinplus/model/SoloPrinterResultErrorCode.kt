/*
 * Six reasons a Solo print can fail, carried in SoloPrinterResult.Error's optional errorCode.
 */
package com.fenvevo.reader.core.pinplus.model

enum class SoloPrinterResultErrorCode {
    CARD_READER_ERROR,
    PRINTER_COMMUNICATION_ERROR,
    PRINTER_FAILED_TO_PRINT,
    PRINTER_NOT_AVAILABLE,
    SOLO_FIRMWARE_NOT_SUPPORTED,
    SOLO_PRINTER_FEATURE_DISABLED,
}
