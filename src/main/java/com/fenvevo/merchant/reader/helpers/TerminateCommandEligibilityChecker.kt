package com.fenvevo.merchant.reader.helpers

import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager
import com.fenvevo.merchant.reader.models.Reader
import com.fenvevo.merchant.reader.util.StringUtils

import javax.inject.Inject

class TerminateCommandEligibilityChecker @Inject constructor(
    private val readerPreferencesManager: ReaderPreferencesManager
) {

    private fun isSupportedSoloLiteReader() =
        readerPreferencesManager.savedReaderType == Reader.Type.SOLO_UL &&
            !StringUtils.isLessThanSoftwareVersion(
                "2.1.5.26",
                readerPreferencesManager.savedReaderMainSoftwareVersion
            )

    private fun isSupportedSoloReader() =
        readerPreferencesManager.savedReaderType == Reader.Type.SOLO &&
            !StringUtils.isLessThanSoftwareVersion(
                "3.3.25.3",
                readerPreferencesManager.savedReaderMainSoftwareVersion
            )

    /**
     *  Cancelling a transaction from the app needs a saved Solo or Solo Lite reader
     *  running at least the minimum main software version for its type.
     */
    fun isCancelTransactionFromAppAvailable(): Boolean =
        isSupportedSoloReader() || isSupportedSoloLiteReader()
}
