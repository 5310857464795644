/*
 * Turns reader outcomes into SoloFwUpdateResult values. A reader error always becomes a
 * CARD_READER_ERROR Error. For a transfer command response, the transport status is checked first,
 * and the firmware status decides the result only when the transport status is OK. The one
 * exception is a GENERIC_ERROR transport status paired with INCOMPATIBLE_FIRMWARE, which is
 * reported as SOLO_FIRMWARE_NOT_SUPPORTED. Every other non-OK transport status becomes FAIL.
 */
package com.fenvevo.reader.core.pinplus.model.transferEndpoint

import com.fenvevo.android.logging.Log
import com.fenvevo.reader.core.model.CardReaderError
import com.fenvevo.reader.core.pinplus.model.SoloFirmwareUpdateStatusCode
import com.fenvevo.reader.core.pinplus.model.TransferCommandStatusCode

internal object SoloFwUpdateResultMapper {

    @JvmStatic
    fun mapReaderErrorToSoloFwUpdateResult(
        readerError: CardReaderError,
    ): SoloFwUpdateResult {
        Log.v("mapReaderErrorToSoloFwUpdateResult called with: readerError = $readerError")
        // The reader error's name becomes the statusCode, so callers can still tell which reader
        // error occurred.
        return SoloFwUpdateResult.Error(
            statusCode = readerError.name,
            errorCode = SoloFwUpdateResult.SoloFwUpdateResultErrorCode.CARD_READER_ERROR,
        )
    }

    @Suppress(
        "MaxLineLength",
        "CyclomaticComplexMethod",
    )
    @JvmStatic
    fun getSoloFwUpdateResult(
        transferCommandStatusCode: TransferCommandStatusCode,
        soloFirmwareUpdateStatusCode: SoloFirmwareUpdateStatusCode?,
    ): SoloFwUpdateResult =
        if (transferCommandStatusCode != TransferCommandStatusCode.OK) {
            val errorCode =
                getErrorCodeForTransferCommand(
                    transferCommandStatusCode = transferCommandStatusCode,
                    soloFirmwareUpdateStatusCode = soloFirmwareUpdateStatusCode,
                )
            // statusCode carries the transport status name, not the firmware status, even when the
            // error code was chosen from the firmware status.
            SoloFwUpdateResult.Error(transferCommandStatusCode.name, errorCode)
        } else {
            // Reached only when the transport status is OK. A null firmware status falls through
            // to the else branch.
            when (soloFirmwareUpdateStatusCode) {
                SoloFirmwareUpdateStatusCode.OK -> {
                    SoloFwUpdateResult.Success(soloFirmwareUpdateStatusCode.name)
                }

                SoloFirmwareUpdateStatusCode.FAIL -> {
                    SoloFwUpdateResult.Error(
                        soloFirmwareUpdateStatusCode.name,
                        SoloFwUpdateResult.SoloFwUpdateResultErrorCode.FAIL,
                    )
                }

                SoloFirmwareUpdateStatusCode.INCOMPATIBLE_FIRMWARE -> {
                    SoloFwUpdateResult.Error(
                        soloFirmwareUpdateStatusCode.name,
                        SoloFwUpdateResult.SoloFwUpdateResultErrorCode.SOLO_FIRMWARE_NOT_SUPPORTED,
                    )
                }

                else -> {
                    // Covers null and any firmware status not listed above. Null gives statusCode
                    // "GENERIC_ERROR"; otherwise the status name is kept, paired with the
                    // GENERIC_ERROR code.
                    SoloFwUpdateResult.Error(
                        statusCode = soloFirmwareUpdateStatusCode?.name ?: "GENERIC_ERROR",
                        errorCode = SoloFwUpdateResult.SoloFwUpdateResultErrorCode.GENERIC_ERROR,
                    )
                }
            }
        }

    private fun getErrorCodeForTransferCommand(
        transferCommandStatusCode: TransferCommandStatusCode,
        soloFirmwareUpdateStatusCode: SoloFirmwareUpdateStatusCode?,
    ): SoloFwUpdateResult.SoloFwUpdateResultErrorCode {
        val isGenericTransportError = transferCommandStatusCode == TransferCommandStatusCode.GENERIC_ERROR
        val isIncompatibleFirmwareError = soloFirmwareUpdateStatusCode ==
            SoloFirmwareUpdateStatusCode.INCOMPATIBLE_FIRMWARE

        // Example: transport GENERIC_ERROR with firmware INCOMPATIBLE_FIRMWARE gives
        // SOLO_FIRMWARE_NOT_SUPPORTED. The same firmware status with any other non-OK transport
        // status, or a null firmware status, gives FAIL.
        return if (isGenericTransportError && isIncompatibleFirmwareError) {
            SoloFwUpdateResult.SoloFwUpdateResultErrorCode.SOLO_FIRMWARE_NOT_SUPPORTED
        } else {
            SoloFwUpdateResult.SoloFwUpdateResultErrorCode.FAIL
        }
    }
}
