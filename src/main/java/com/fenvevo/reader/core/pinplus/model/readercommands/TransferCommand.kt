/*
 * Builds a reader transfer command as a hex string. generatePayload picks a builder by the
 * TransferAction subtype, and each builder puts the action's secppHeader first in its payload.
 * assembleCommand then wraps that payload with an overall length, fixed module, protocol and
 * command ids, a destination endpoint and the payload's own length. Lengths are counted in bytes,
 * while content is hex text with two characters per byte.
 */
package com.fenvevo.reader.core.pinplus.model.readercommands

import com.fenvevo.android.logging.Log
import com.fenvevo.reader.core.model.ReaderCommandType
import com.fenvevo.reader.core.pinplus.OnReaderResponse
import com.fenvevo.reader.core.pinplus.util.Utils
import com.fenvevo.reader.core.utils.HexUtils

class TransferCommand(
    val action: TransferAction,
    callback: OnReaderResponse,
) : BaseReaderCommand(ReaderCommandType.Transfer, callback) {

    /**
     * The outer length is headerLength (6) plus payloadSize. The caller supplies payloadSize as a
     * byte count, and it is not checked against the payload string, so each builder must keep the
     * two in step.
     */
    private fun assembleCommand(destinationId: String, payloadSize: Int, payload: String): String {
        return (HexUtils.bsToString(Utils.getBlockLengthBytes(headerLength + payloadSize), false)
                + MODULE_ID
                + PROTOCOL_VERSION
                + COMMAND_ID
                + destinationId
                + (HexUtils.bsToString(Utils.getBlockLengthBytes(payloadSize), false))
                + payload)
    }

    /**
     * The default header is empty, but every subtype passes its own one-byte header, which each
     * builder writes as the first payload byte.
     */
    sealed class TransferAction(val secppHeader: String = "") {
        data class PrintReceipt(val totalReceiptDataSize: Int,
                                val dataBlock: ByteArray,
                                val isFirstBlock: Boolean,
                                val isLastBlock: Boolean,
                                val dataHeader: DataHeader = DataHeader.ESC_POS) : TransferAction(PRINT_RECEIPT_HEADER)

        data class SendDelegatedTokenPayload(val delegatedJwtToken: String,
                                             val merchantId: String,
                                             val countryCode: String) : TransferAction(SWU_COMMAND_INJECT_DELEGATED_TOKEN_HEADER)

        data object StartInstallation : TransferAction(SWU_START_INSTALLATION_HEADER)
        object GetSoloPrinterStatus : TransferAction(PRINTER_STATUS_HEADER)

        private companion object {
            const val PRINT_RECEIPT_HEADER = "01"
            const val SWU_COMMAND_INJECT_DELEGATED_TOKEN_HEADER = "02"
            const val SWU_START_INSTALLATION_HEADER = "03"
            /**
             * This shares the value "03" with the installation header; the two are told apart only
             * by the endpoint their builders send to.
             */
            const val PRINTER_STATUS_HEADER = "03"
        }
    }

    /**
     * The payload is the header byte plus a fixed "01" byte, so its size is hard-coded as 2 bytes
     * and must change if the string does.
     */
    private fun getSoloPrinterStatusPayload(): String {
        val payload = action.secppHeader + "01"
        val payloadSize = 2
        val commandPayload = assembleCommand(SOLO_PRINTER_ENDPOINT, payloadSize, payload)
        Log.v("getSoloPrinterStatusPayload = $commandPayload")
        return commandPayload
    }

    /**
     * A middle block of 100 bytes gives 100 + 1 + 1 = 102 bytes. A first block adds 3 for the data
     * header and total size, and a last block adds 1 for the FF marker, so a single 100-byte block
     * flagged both first and last gives 106.
     */
    private fun getPrintReceiptPayload(action: TransferAction.PrintReceipt): String {
        val byteArrayDataSize = action.dataBlock.size
        val payloadSize = (byteArrayDataSize +
                SEC_PP_HEADER_LENGTH +
                PROTOCOL_VERSION_LENGTH)
        // The byte counts here and the hex content below are chosen by the same flags and have to
        // stay in step.
        val header = if (action.isFirstBlock) {
            (DATA_HEADER_LENGTH
                    + TOTAL_DATA_SIZE_LENGTH)
        } else {
            0
        }
        val headerFinal = if (action.isFirstBlock) {
            // Only the first block carries the size of the whole receipt, so later blocks rely on
            // the reader having seen it.
            val totalDataSize = action.totalReceiptDataSize
            val bytesDataSize = Utils.getBlockLengthBytes(totalDataSize)
            val totalDataSizeHex = HexUtils.bsToString(bytesDataSize, false)
            action.dataHeader.value + totalDataSizeHex
        } else {
            ""
        }
        val lastByteLength = if (action.isLastBlock) {
            LAST_BYTE_DATA_LENGTH
        } else {
            0
        }
        val lastByteFinal = if (action.isLastBlock) {
            LAST_BYTE_DATA
        } else {
            ""
        }
        // The order is header, protocol version, then the optional format and total size, the data
        // itself, and the optional end marker.
        val payloadFinal = action.secppHeader +
                PROTOCOL_VERSION +
                headerFinal +
                HexUtils.bsToString(action.dataBlock) +
                lastByteFinal

        val commandPayload = assembleCommand(SOLO_PRINTER_ENDPOINT,
            payloadSize + header + lastByteLength,
            payloadFinal)

        Log.v("payload = $commandPayload")
        return commandPayload
    }

    /**
     * The three strings are UTF-8 hex and are joined by the comma byte 2C. The length comes from
     * decoding the final hex back to bytes, so it follows any token length.
     */
    private fun getSoloFirmwareUpdatePayload(action: TransferAction.SendDelegatedTokenPayload): String {
        val hexEncodedToken = HexUtils.stringToHexUTF8(action.delegatedJwtToken)
        val hexEncodedMerchantId = HexUtils.stringToHexUTF8(action.merchantId)
        val hexEncodedCountryCode = HexUtils.stringToHexUTF8(action.countryCode)

        val payload = action.secppHeader +
                COMMA +
                hexEncodedToken +
                COMMA +
                hexEncodedMerchantId +
                COMMA +
                hexEncodedCountryCode

        val payloadBytes = HexUtils.stringToBytes(payload)

        val commandPayload = assembleCommand(SOFTWARE_UPDATE_ENDPOINT_ID, payloadBytes.size, payload)

        Log.v("getSoloFirmwareUpdatePayload = $commandPayload")
        return commandPayload
    }

    private fun getStartSoloFwInstallationPayload(action: TransferAction.StartInstallation): String {
        val payload = action.secppHeader
        // The payload is just the header byte, so this length is 1.
        val payloadBytes = HexUtils.stringToBytes(payload)
        val commandPayload = assembleCommand(SOFTWARE_UPDATE_ENDPOINT_ID, payloadBytes.size, payload)

        Log.v("getStartSoloFwInstallationPayload = $commandPayload")
        return commandPayload
    }

    fun generatePayload(): String {
        Log.v("generatePayload called with: action = [ $action ]")
        // The when expression is exhaustive over the sealed class, so adding a subtype forces a
        // new branch here.
        return when (action) {
            is TransferAction.GetSoloPrinterStatus -> getSoloPrinterStatusPayload()
            is TransferAction.PrintReceipt         -> getPrintReceiptPayload(action)
            is TransferAction.SendDelegatedTokenPayload -> getSoloFirmwareUpdatePayload(action)
            is TransferAction.StartInstallation    -> getStartSoloFwInstallationPayload(action)
        }
    }

    /**
     * @param value Identifies the format of the receipt data
     * 01 ESC/POS
     * 02 .PNG
     */
    enum class DataHeader(val value: String) {
        ESC_POS("01"),
        PNG("02")
    }

    /**
     * This sums to 2 + 1 + 1 + 1 + 1 = 6 bytes ahead of the payload.
     */
    private val headerLength: Int
        get() = (ENDPOINT_LENGTH + MODULE_ID_LENGTH + COMMAND_ID_LENGTH + PROTOCOL_VERSION_LENGTH + SEC_PP_HEADER_LENGTH)

    private companion object {
        const val MODULE_ID = "01"
        const val COMMAND_ID = "1E"
        const val PROTOCOL_VERSION = "01"

        // Payload byte sizes.
        const val MODULE_ID_LENGTH = 1
        const val COMMAND_ID_LENGTH = 1
        const val PROTOCOL_VERSION_LENGTH = 1
        const val DATA_TRANSFER_LENGTH = 2

        // Data Block byte sizes.
        const val ENDPOINT_LENGTH = 2
        const val SEC_PP_HEADER_LENGTH = 1
        const val DATA_HEADER_LENGTH = 1

        // Receipt header byte size - first block only.
        const val TOTAL_DATA_SIZE_LENGTH = 2

        const val LAST_BYTE_DATA_LENGTH = 1
        // This is appended as one extra byte after the last receipt block's data.
        const val LAST_BYTE_DATA = "FF"

        const val COMMA = "2C"

        // Both endpoint ids are four hex characters, which matches ENDPOINT_LENGTH of 2 bytes.
        const val SOFTWARE_UPDATE_ENDPOINT_ID = "ABCD"
        const val SOLO_PRINTER_ENDPOINT = "ABAB"

        const val SEQUENCE_NUMBER = "01"
    }
}
