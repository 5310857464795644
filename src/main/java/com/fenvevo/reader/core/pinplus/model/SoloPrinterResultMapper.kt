/*
 * Turns the status codes read from a transfer command response, or a card reader error, into a
 * SoloPrinterResult of Success or Error. Each public method logs its inputs and then checks the
 * transfer status first. The printer-level code decides the outcome only when the transfer status
 * is OK. An Error result carries the failing code's name as its details, plus a
 * SoloPrinterResultErrorCode category.
 */
package com.fenvevo.reader.core.pinplus.model

import com.fenvevo.android.logging.Log
import com.fenvevo.reader.core.model.CardReaderError
import com.fenvevo.reader.core.pinplus.model.SoloPrinterResultErrorCode.CARD_READER_ERROR
import com.fenvevo.reader.core.pinplus.model.SoloPrinterResultErrorCode.PRINTER_COMMUNICATION_ERROR
import com.fenvevo.reader.core.pinplus.model.SoloPrinterResultErrorCode.PRINTER_FAILED_TO_PRINT
import com.fenvevo.reader.core.pinplus.model.SoloPrinterResultErrorCode.PRINTER_NOT_AVAILABLE
import com.fenvevo.reader.core.pinplus.model.SoloPrinterResultErrorCode.SOLO_FIRMWARE_NOT_SUPPORTED

/**
 * Util class to be used for mapping errors from transfer command response or reader errors
 * to the lower level solo printer errors.
 */
object SoloPrinterResultMapper {

    /**
     * Extracts the error code for SoloPrinter command.
     *
     */
    fun getSoloPrinterStatusResult(
        transferCommandStatusCode: TransferCommandStatusCode,
        soloPrinterStatusCode: SoloPrinterStatusCode?
    ): SoloPrinterResult {
        Log.v(
            message = " getSoloPrinterStatusResult called with: transferCommandStatusCode: = " +
                    "$transferCommandStatusCode, soloPrinterStatusCode: = $soloPrinterStatusCode"
        )
        // A failed transfer takes priority over any printer status. The transfer code's name
        // becomes the details, and the category comes from getErrorCodeForTransferCommandError,
        // which still looks at the printer status.
        return if (transferCommandStatusCode != TransferCommandStatusCode.OK) {
            SoloPrinterResult.Error(
                transferCommandStatusCode.name,
                getErrorCodeForTransferCommandError(transferCommandStatusCode, soloPrinterStatusCode)
            )
        } else {
            // The transfer succeeded, so the printer status decides. After OK or
            // INCOMPATIBLE_FIRMWARE matches, the value is smart-cast to non-null, so .name needs
            // no safe call. Null and every other code fall to the else branch as
            // PRINTER_NOT_AVAILABLE, with "UNKNOWN" as the details when the code is null.
            when (soloPrinterStatusCode) {
                SoloPrinterStatusCode.OK ->
                    SoloPrinterResult.Success(soloPrinterStatusCode.name)
                SoloPrinterStatusCode.INCOMPATIBLE_FIRMWARE ->
                    SoloPrinterResult.Error(
                        soloPrinterStatusCode.name,
                        SOLO_FIRMWARE_NOT_SUPPORTED
                    )
                else ->
                    SoloPrinterResult.Error(
                        soloPrinterStatusCode?.name ?: "UNKNOWN",
                        PRINTER_NOT_AVAILABLE
                    )
            }
        }
    }

    /**
     * Extracts the error code for SoloPrinter print command.
     *
     */
    fun getSoloPrinterPrintingStatusResult(
        transferCommandStatusCode: TransferCommandStatusCode,
        soloPrinterPrintingStatusCode: SoloPrinterPrintingStatusCode?
    ): SoloPrinterResult {
        Log.v(
            message = " getSoloPrinterPrintingStatusResult called with: transferCommandStatusCode: = " +
                    "$transferCommandStatusCode, soloPrinterPrintingStatusCode: = $soloPrinterPrintingStatusCode"
        )
        // Unlike the status path, every transfer failure here maps to PRINTER_COMMUNICATION_ERROR,
        // and the printing status is never consulted.
        return if (transferCommandStatusCode != TransferCommandStatusCode.OK) {
            SoloPrinterResult.Error(
                transferCommandStatusCode.name,
                PRINTER_COMMUNICATION_ERROR
            )
        } else {
            // The equality check with OK smart-casts the nullable code to non-null. Null or any
            // other code, including UNKNOWN, becomes PRINTER_FAILED_TO_PRINT.
            if (soloPrinterPrintingStatusCode == SoloPrinterPrintingStatusCode.OK)
                SoloPrinterResult.Success(soloPrinterPrintingStatusCode.name)
            else
                SoloPrinterResult.Error(
                    soloPrinterPrintingStatusCode?.name ?: "UNKNOWN",
                    PRINTER_FAILED_TO_PRINT
                )
        }
    }

    /***
     * Return a SoloPrinterResult.Error object when there's an error in sending the transfer command
     * to SoloPrinter
     */
    fun mapReaderErrorToSoloPrinterResult(readerError: CardReaderError): SoloPrinterResult {
        Log.v("mapReaderErrorToSoloPrinterResult called with: readerError: = $readerError")
        // Every reader error gets the same CARD_READER_ERROR category. Only the details string
        // taken from readerError.name tells them apart.
        return SoloPrinterResult.Error(
            errorDetails = readerError.name,
            errorCode = CARD_READER_ERROR
        )
    } //Todo: FIXME Figure out a better way to map CardReaderError to a readable string instead of using .name method.

    private fun getErrorCodeForTransferCommandError(
        transferCommandStatusCode: TransferCommandStatusCode,
        soloPrinterStatusCode: SoloPrinterStatusCode?
    ): SoloPrinterResultErrorCode {
        val isGenericError = transferCommandStatusCode == TransferCommandStatusCode.GENERIC_ERROR
        val isIncompatibleFirmwareError =
            soloPrinterStatusCode == SoloPrinterStatusCode.INCOMPATIBLE_FIRMWARE

        // Only the pair of a GENERIC_ERROR transfer status and an INCOMPATIBLE_FIRMWARE printer
        // status counts as a firmware problem. For example, GENERIC_ERROR with a null printer
        // status, or any other failing transfer status, gives PRINTER_COMMUNICATION_ERROR.
        return if (isGenericError && isIncompatibleFirmwareError) {
            SOLO_FIRMWARE_NOT_SUPPORTED
        } else {
            PRINTER_COMMUNICATION_ERROR
        }
    }
}
