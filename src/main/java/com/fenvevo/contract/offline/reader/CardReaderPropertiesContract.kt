package com.fenvevo.contract.offline.reader

interface CardReaderPropertiesContract {

    /**
     * Nullable, so callers must handle having no reader details.
     */
    val readerDetails: CardReaderDetails?

    val cryptoHeader: String?

    // Setting the crypto header is optional for implementations; it does nothing by default.
    fun setCryptoHeader(cryptoHeader: String?) {}

    val isSoloLiteCardReader: Boolean

    val isSoloReaderSaved: Boolean

    val isAndroidTerminal: Boolean

    /**
     * Serial number and software version are always present; type fields may be null.
     */
    data class CardReaderDetails(
        val serialNumber: String,
        val batteryLevel: Int,
        val readerType: String?,
        val softwareVersion: String,
        val connectionType: String?,
    )
}
