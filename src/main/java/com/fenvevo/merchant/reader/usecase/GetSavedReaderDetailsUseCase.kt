/*
 * Reports the reader saved through CardReaderHelper, either as NoSavedReader or as its serial
 * number, reader type and last known battery percentage. Values are read from the helper at call
 * time, and the detailed reader type is collapsed into the coarser ReaderType.
 */
package com.fenvevo.merchant.reader.usecase

import com.fenvevo.merchant.reader.helpers.CardReaderHelper
import com.fenvevo.merchant.reader.models.Reader
import com.fenvevo.merchant.reader.models.Reader.Type.AIR
import com.fenvevo.merchant.reader.models.Reader.Type.AIR_LITE
import com.fenvevo.merchant.reader.models.Reader.Type.PIN_PLUS
import com.fenvevo.merchant.reader.models.Reader.Type.PIN_PLUS_CLESS
import com.fenvevo.merchant.reader.models.Reader.Type.PIN_PLUS_LITE
import com.fenvevo.merchant.reader.models.Reader.Type.SOLO
import com.fenvevo.merchant.reader.models.Reader.Type.SOLO_UL
import com.fenvevo.merchant.reader.models.Reader.Type.THREE_G
import com.fenvevo.merchant.reader.models.ReaderType
import com.fenvevo.merchant.reader.models.SavedCardReaderDetailsResult

import javax.inject.Inject

internal class GetSavedReaderDetailsUseCase @Inject constructor(
    private val cardReaderHelper: CardReaderHelper
) {
    /**
     * isSumUpReaderSaved is checked first, so the serial, type and battery getters are read only
     * when a reader is saved.
     */
    fun invoke(): SavedCardReaderDetailsResult =
        if (cardReaderHelper.isSumUpReaderSaved) {
            getSavedReaderDetails()
        } else {
            SavedCardReaderDetailsResult.NoSavedReader
        }

    private fun getSavedReaderDetails(): SavedCardReaderDetailsResult.SavedCardReaderDetails =
        SavedCardReaderDetailsResult.SavedCardReaderDetails(
            serialNumber = cardReaderHelper.deviceSerialNumber,
            readerType = mapToReaderType(cardReaderHelper.readerType),
            lastKnownBatteryPercentage = cardReaderHelper.batteryPercentage
        )

    /**
     * Takes a nullable type, and null or any value not listed maps to UNKNOWN through else. Lite
     * and contactless variants merge into their base family; for example, AIR_LITE gives AIR.
     */
    private fun mapToReaderType(readerType: Reader.Type?): ReaderType {
        return when (readerType) {
            AIR, AIR_LITE -> ReaderType.AIR
            PIN_PLUS, PIN_PLUS_LITE, PIN_PLUS_CLESS -> ReaderType.PIN_PLUS
            SOLO -> ReaderType.SOLO
            THREE_G -> ReaderType.THREE_G
            SOLO_UL -> ReaderType.SOLO_LITE
            else -> ReaderType.UNKNOWN
        }
    }
}
