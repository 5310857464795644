/*
 * The checks derive the reader family from readerType alone, so each of them returns false while
 * no type is set. Serial number, battery and connection mode are plain vars that callers write
 * directly.
 */
package com.fenvevo.merchant.reader.helpers

import com.fenvevo.merchant.reader.models.Reader
import com.fenvevo.reader.core.model.ConnectionMode
import javax.inject.Inject
import javax.inject.Singleton

/**
 * What the SDK knows of the reader last paired: kept in memory for the process, set when a reader
 * connects.
 */
@Singleton
class CardReaderHelper @Inject constructor() {
    var readerType: Reader.Type? = null
    var deviceSerialNumber: String? = null
    var batteryPercentage: Int? = null
    var connectionMode: ConnectionMode? = null

    /**
     * True for any saved type, not for one model in particular.
     */
    val isSumUpReaderSaved: Boolean
        get() = readerType != null

    fun isSoloReaderSaved() = readerType == Reader.Type.SOLO

    fun isSoloLiteReaderSaved() = readerType == Reader.Type.SOLO_UL

    fun isSoloFamilyReaderSaved() = isSoloReaderSaved() || isSoloLiteReaderSaved()

    /**
     * For example, THREE_G gives true and PIN_PLUS gives false, while a null type is in neither
     * list.
     */
    fun isAirOrSoloOr3gFamilyReaderSaved() = readerType in listOf(
        Reader.Type.AIR, Reader.Type.AIR_LITE, Reader.Type.SOLO, Reader.Type.SOLO_UL, Reader.Type.THREE_G
    )

    fun isPinPlusFamilyReaderSaved() =
        readerType in listOf(Reader.Type.PIN_PLUS, Reader.Type.PIN_PLUS_LITE, Reader.Type.PIN_PLUS_CLESS)

    /**
     * Returns the enum constant's name, such as "SOLO_UL", or null when no type is set.
     */
    fun getReaderModelName() = readerType?.name

    /**
     * Needs both the SOLO type and CABLE mode, so SOLO_UL over a cable gives false.
     */
    fun isSoloReaderSavedWithUsbSelected() = isSoloReaderSaved() && connectionMode == ConnectionMode.CABLE
}
