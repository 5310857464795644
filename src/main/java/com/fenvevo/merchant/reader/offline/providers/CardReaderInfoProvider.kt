/*
 * Formats reader details as "Name/type (TSN/serial; Firmware/version) " with a trailing space.
 * When the details are null, each field renders as the text "null", because string templates print
 * null values.
 */
package com.fenvevo.merchant.reader.offline.providers

import com.fenvevo.contract.offline.reader.CardReaderPropertiesContract
import javax.inject.Inject

class CardReaderInfoProvider @Inject constructor(private val cardReaderProperties: CardReaderPropertiesContract) {

    operator fun invoke(): String {
        val readerDetails = cardReaderProperties.readerDetails
        val terminalModel = "Name/${readerDetails?.readerType}"
        val terminalSerialNumber = "TSN/${readerDetails?.serialNumber}"
        val terminalSoftwareVersion = "Firmware/${readerDetails?.softwareVersion}"
        return "$terminalModel ($terminalSerialNumber; $terminalSoftwareVersion) "
    }
}
