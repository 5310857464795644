package com.fenvevo.merchant.reader.managers

import com.fenvevo.contract.offline.reader.CardReaderPropertiesContract
import com.fenvevo.merchant.reader.helpers.CardReaderHelper
import javax.inject.Inject

class CardReaderProperties @Inject constructor(
    private val readerPreferencesManager: ReaderPreferencesManager,
    private val cardReaderHelper: CardReaderHelper,
) : CardReaderPropertiesContract {

    /**
     * This implementation always reports that it is not running on a terminal.
     */
    override fun isAndroidTerminal(): Boolean {
        return false
    }

    /**
     * Throws NullPointerException if no serial number or main software version is saved. Battery,
     * type and connection type may be null.
     */
    override fun getReaderDetails(): CardReaderPropertiesContract.CardReaderDetails {
        val savedSerialNumber = readerPreferencesManager.getDeviceSerialNumber()
        // Reader type is passed on as its enum constant name, e.g. "SOLO_LITE".
        val savedReaderType = readerPreferencesManager.getSavedReaderType()?.name
        val savedMainSoftwareVersion = readerPreferencesManager.getSavedReaderMainSoftwareVersion()
        val savedBatteryPercentage = readerPreferencesManager.getSavedReaderBatteryPercentage()
        val savedConnectionType = readerPreferencesManager.getConnectionType()
        return CardReaderPropertiesContract.CardReaderDetails(
            serialNumber = savedSerialNumber!!,
            batteryPercentage = savedBatteryPercentage,
            readerTypeName = savedReaderType,
            mainSoftwareVersion = savedMainSoftwareVersion!!,
            connectionType = savedConnectionType
        )
    }

    override fun isSoloReaderSaved(): Boolean {
        return cardReaderHelper.isSoloReaderSaved()
    }

    override fun isSoloLiteCardReader(): Boolean {
        return cardReaderHelper.isSoloLiteReaderSaved()
    }

    /**
     * A null header is passed through to the preferences unchanged.
     */
    override fun setCryptoHeader(cryptoHeader: String?) {
        readerPreferencesManager.setCryptoHeader(cryptoHeader)
    }

    override fun getCryptoHeader(): String? {
        return readerPreferencesManager.getSavedCryptoHeader()
    }
}
