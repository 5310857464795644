/*
 * Parses the raw bytes of a reader reply to a transfer command into typed status codes, and does
 * so during construction. The init block strips a fixed header, then reads a transfer-level status
 * from the start of what remains and an endpoint status a few bytes later. The TransferAction then
 * decides which of three endpoint status properties gets filled. Each raw number is looked up in
 * its enum, and a fallback entry replaces it when nothing matches.
 */
package com.fenvevo.reader.core.pinplus.model

import com.fenvevo.android.logging.Log
import com.fenvevo.reader.core.model.ReaderResponse
import com.fenvevo.reader.core.pinplus.model.readercommands.TransferCommand.TransferAction
import com.fenvevo.reader.core.utils.HexUtils
import javax.inject.Inject

class TransferCommandResponse @Inject constructor(
    private val action: TransferAction,
    readerResponse: ReaderResponse
) {
    /**
     * During parsing, only the property that matches the constructor's action is assigned; the
     * other two stay null. Actions outside the three handled groups leave all of them null. These
     * initializers run before init because they are declared above it, so they do not overwrite
     * what parseMessage sets.
     */
    private var printingStatusCode: SoloPrinterPrintingStatusCode? = null
    var soloFirmwareUpdateStatusCode: SoloFirmwareUpdateStatusCode? = null
        private set
    var soloPrinterStatusCode: SoloPrinterStatusCode? = null
        private set
    val secppStatusCode: TransferCommandStatusCode
        get() = this.secppCommandStatus
    val soloPrintingStatusCode: SoloPrinterPrintingStatusCode?
        get() = this.printingStatusCode

    /**
     * Assigned once by parseMessage during construction, so secppStatusCode can read it on any
     * constructed instance.
     */
    private lateinit var secppCommandStatus: TransferCommandStatusCode

    private val headersLength: Int by lazy {
        // Sum of the six length constants: 2 + 2 + 1 + 1 + 1 + 2 = 9 bytes, which are removed from
        // the front of every message before any status is read.
        TransferCommandResponse.SEC_PP_HEADERS_LENGTH + TransferCommandResponse.SEC_PP_STATUS_LENGTH + TransferCommandResponse.SEQUENCE_NUMBER_LENGTH + TransferCommandResponse.MODULE_ID_LENGTH + TransferCommandResponse.COMMAND_ID_LENGTH + TransferCommandResponse.ENDPOINT_LENGTH
    }

    init {
        parseMessage(readerResponse.bytes)
    }

    private fun parseMessage(message: ByteArray) {
        Log.v("parseMessage called with: message = [ ${HexUtils.bsToString(message, false)} ]")

        val messageWithoutHeaders = stripHeaders(message)
        // An unrecognised transfer status becomes GENERIC_ERROR here. The mapper treats
        // GENERIC_ERROR as the only transfer failure that can still signal incompatible firmware.
        this.secppCommandStatus = getTransferCommandStatusCode(
            status = getSecppStatus(messageWithoutHeaders)
        )

        val endpointStatus = getEndpointStatus(messageWithoutHeaders)
        // The same endpoint status number is read against a different enum depending on the
        // action. SendDelegatedTokenPayload and StartInstallation share the firmware update table.
        when (action) {
            is TransferAction.GetSoloPrinterStatus ->
                this.soloPrinterStatusCode = getSoloPrinterStatusCode(endpointStatus)
            is TransferAction.PrintReceipt ->
                this.printingStatusCode = getPrintingStatusCode(endpointStatus)
            is TransferAction.SendDelegatedTokenPayload, is TransferAction.StartInstallation ->
                this.soloFirmwareUpdateStatusCode = getSoloFirmwareUpdateStatusCode(endpointStatus)
            else -> {}
        }
    }

    // SecPP nested response.
    private fun stripHeaders(bytes: ByteArray): ByteArray {
        // Copies from index 9 (headersLength) to the end, so the offsets in the helpers below are
        // relative to the stripped message. A 9-byte reply yields an empty array.
        return bytes.copyOfRange(headersLength, bytes.size)
    }

    // SecPP status
    private fun getSecppStatus(message: ByteArray): Int {
        // Reads the first 2 bytes of the stripped message, which are bytes 9 and 10 of the
        // original reply, as one integer.
        return HexUtils.binaryBsToInt(message.copyOfRange(0, SEC_PP_STATUS_LENGTH))
    }

    // Endpoint Status
    private fun getEndpointStatus(message: ByteArray): Int {
        // The endpoint status occupies bytes 4 and 5 of the stripped message, so at least 6 bytes
        // are needed. For shorter input, -1 goes through the same enum lookup as any other value.
        if (message.size < 6) {
            Log.w("Message too short to parse endpoint status. Returning -1.")
            return -1
        }

        // The range is [4, 6), which covers bytes 13 and 14 of the original reply.
        val endpointStatusStartIndex = 4
        val endpointStatusEndIndex = endpointStatusStartIndex + ENDPOINT_STATUS_LENGTH

        val endpointStatusBs: ByteArray =
            message.copyOfRange(endpointStatusStartIndex, endpointStatusEndIndex)

        return HexUtils.binaryBsToInt(endpointStatusBs)
    }

    private fun getTransferCommandStatusCode(
        status: Int
    ): TransferCommandStatusCode {

        // Takes the first enum entry whose status equals the parsed integer; if none matches, it
        // logs a warning and falls back to GENERIC_ERROR. The three lookups below follow the same
        // pattern.
        val transferCommandStatusCode =
            TransferCommandStatusCode.values().find { it.status == status }

        transferCommandStatusCode ?: run {
            Log.w("Unable to retrieve transfer command status code [ ${status.toHexString()} ]. Falling back to ${TransferCommandStatusCode.GENERIC_ERROR}")
        }

        return (transferCommandStatusCode ?: TransferCommandStatusCode.GENERIC_ERROR).also {
            Log.v("getTransferCommandStatusCode = $it")
        }
    }

    // Printer Status
    private fun getSoloPrinterStatusCode(status: Int): SoloPrinterStatusCode {

        val soloPrinterStatusCode =
            SoloPrinterStatusCode.values().find { it.status == status }

        soloPrinterStatusCode ?: run {
            Log.w("Unable to retrieve solo printer status code [ ${status.toHexString()} ]. Falling back to ${SoloPrinterStatusCode.UNKNOWN}")
        }

        return (soloPrinterStatusCode ?: SoloPrinterStatusCode.UNKNOWN).also {
            Log.v("getSoloPrinterStatusCode = $it")
        }
    }

    // Printing Status
    private fun getPrintingStatusCode(status: Int): SoloPrinterPrintingStatusCode {

        val soloPrinterPrintingStatusCode =
            SoloPrinterPrintingStatusCode.values().find { it.status == status }

        soloPrinterPrintingStatusCode ?: run {
            Log.w("Unable to retrieve printing status code [ ${status.toHexString()} ]. Falling back to ${SoloPrinterPrintingStatusCode.UNKNOWN}")
        }

        return (soloPrinterPrintingStatusCode ?: SoloPrinterPrintingStatusCode.UNKNOWN).also {
            Log.v("getPrintingStatusCode = $it")
        }
    }

    // solo status
    private fun getSoloFirmwareUpdateStatusCode(status: Int): SoloFirmwareUpdateStatusCode {

        // This table falls back to GENERIC_ERROR, whereas the printer and printing tables fall
        // back to UNKNOWN.
        val soloFirmwareUpdateStatusCode =
            SoloFirmwareUpdateStatusCode.values().find { it.status == status }

        soloFirmwareUpdateStatusCode ?: run {
            Log.w("Unable to retrieve solo firmware update status code [ ${status.toHexString()} ]. Falling back to ${SoloFirmwareUpdateStatusCode.GENERIC_ERROR}")
        }

        return (soloFirmwareUpdateStatusCode ?: SoloFirmwareUpdateStatusCode.GENERIC_ERROR).also {
            Log.v("getSoloFirmwareUpdateStatusCode = $it")
        }
    }

    private fun Int.toHexString(): String {
        // Negative values, such as the -1 from a too-short message, are printed in decimal instead
        // of going through HexUtils. The !! throws if intToHexString returns null.
        return if (this < 0) this.toString() else HexUtils.intToHexString(this)!!
    }

    private companion object {

        /**
         * Byte widths of the reply layout; all except ENDPOINT_STATUS_LENGTH add up to
         * headersLength.
         */
        const val SEC_PP_HEADERS_LENGTH: Int = 2 // the first two bytes the secPP headers.
        const val SEC_PP_STATUS_LENGTH: Int = 2
        const val SEQUENCE_NUMBER_LENGTH: Int = 1
        const val MODULE_ID_LENGTH: Int = 1
        const val COMMAND_ID_LENGTH: Int = 1
        const val ENDPOINT_LENGTH: Int = 2
        const val ENDPOINT_STATUS_LENGTH: Int = 2
    }
}
