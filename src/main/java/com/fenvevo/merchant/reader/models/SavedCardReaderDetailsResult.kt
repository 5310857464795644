/*
 * The result of looking up a saved reader: either no saved reader, or details whose fields may
 * each be null.
 */
package com.fenvevo.merchant.reader.models

sealed class SavedCardReaderDetailsResult {
    object NoSavedReader : SavedCardReaderDetailsResult()
    data class SavedCardReaderDetails(
        val serialNumber: String?,
        val readerType: ReaderType?,
        val lastKnownBatteryPercentage: Int?
    ) : SavedCardReaderDetailsResult()
}
