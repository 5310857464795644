/*
 * Serves saved card reader properties to the offline reader contract, reading them from reader
 * preferences each time they are accessed. Reader-model checks go to the card reader helper. The
 * crypto header is written and read through the same preferences manager, so the value passed to
 * setCryptoHeader is what the cryptoHeader getter later returns.
 */
package com.fenvevo.merchant.reader.managers

import com.fenvevo.contract.offline.reader.CardReaderPropertiesContract
import com.fenvevo.merchant.reader.helpers.CardReaderHelper
import javax.inject.Inject

class CardReaderProperties @Inject constructor(
    private val readerPreferencesManager: ReaderPreferencesManager,
    private val cardReaderHelper: CardReaderHelper,
) : CardReaderPropertiesContract {

    /**
     * Always false; this implementation never reports an Android terminal.
     */
    override val isAndroidTerminal: Boolean
        get() = false

    /**
     * Built fresh on every read. It throws NullPointerException if the serial number or main
     * software version is missing from preferences. The reader type is passed on as the enum
     * constant's name, or null if no type is saved.
     */
    override val readerDetails: CardReaderPropertiesContract.CardReaderDetails get() {
        val savedSerialNumber = readerPreferencesManager.getDeviceSerialNumber()
        val savedReaderType = readerPreferencesManager.getSavedReaderType()?.name
        val savedMainSoftwareVersion = readerPreferencesManager.getSavedReaderMainSoftwareVersion()
        val savedBatteryPercentage = readerPreferencesManager.getSavedReaderBatteryPercentage()
        val savedConnectionType = readerPreferencesManager.getConnectionType()
        return CardReaderPropertiesContract.CardReaderDetails(
            serialNumber = savedSerialNumber!!,
            batteryLevel = savedBatteryPercentage,
            readerType = savedReaderType,
            softwareVersion = savedMainSoftwareVersion!!,
            connectionType = savedConnectionType
        )
    }

    override val isSoloReaderSaved: Boolean
        get() = cardReaderHelper.isSoloReaderSaved()

    override val isSoloLiteCardReader: Boolean
        get() = cardReaderHelper.isSoloLiteReaderSaved()

    override fun setCryptoHeader(cryptoHeader: String?) {
        readerPreferencesManager.setCryptoHeader(cryptoHeader)
    }

    override val cryptoHeader: String?
        get() = readerPreferencesManager.getSavedCryptoHeader()
}
