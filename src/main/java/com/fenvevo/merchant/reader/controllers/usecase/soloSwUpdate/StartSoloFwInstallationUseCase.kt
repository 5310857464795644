package com.fenvevo.merchant.reader.controllers.usecase.soloSwUpdate

import com.fenvevo.android.logging.Log
import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager
import com.fenvevo.merchant.reader.controllers.usecase.IsReaderReadyToTransmitUseCase
import com.fenvevo.reader.core.Devices.PinPlusReaderDevice
import com.fenvevo.reader.core.Devices.SoloFwUpdateResponseListener
import com.fenvevo.reader.core.pinplus.model.transferEndpoint.SoloFwUpdateResult
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Use case responsible for sending commands to start Solo reader update.
 *
 * Handles the orchestration of sending commands to start Solo firmware installation on the Solo reader.
 * Includes checking device readiness and response timeout handling.
 *
 * Constant SEND_INSTALLATION_CMD_TIMEOUT_MS is used to set a timeout for how long the use case waits for a response from the reader after
 * sending the firmware installation command. If the reader does not respond within the timeout the command is
 * considered failed
 *
 * Returns a Result object indicating success or failure of starting Solo SW install.
 */
class StartSoloFwInstallationUseCase @Inject constructor(
    private val readerCoreManager: ReaderCoreManager,
    private val isReaderReadyToTransmitUseCase: IsReaderReadyToTransmitUseCase,
) {

    private suspend fun sendSoloFirmwareInstallationCommand(device: PinPlusReaderDevice): SoloFwUpdateResult = suspendCancellableCoroutine { continuation ->
        device.sendStartFirmwareInstallationCommand(
            object : SoloFwUpdateResponseListener {
                override fun onSoloFwUpdateResult(soloFwUpdateResult: SoloFwUpdateResult) {
                    Log.v("Solo firmware update result: $soloFwUpdateResult")
                    // If the coroutine was already cancelled, the result is dropped and only
                    // logged instead of resuming.
                    continuation.resume(soloFwUpdateResult) {
                        Log.i("sendSoloFirmwareInstallationCommand() Coroutine cancelled")
                    }
                    // The listener is removed after the first result, so each command is answered
                    // at most once.
                    device.removeSoloFwUpdateResponseListener()
                }
            }
        )

        Log.v("Sending start firmware installation command to the card reader")

        // Cancellation, including the timeout below, unregisters the listener so a late reader
        // reply is not delivered to a coroutine that has already finished.
        continuation.invokeOnCancellation {
            device.removeSoloFwUpdateResponseListener()
        }
    }

    /**
     * Callers should read errorCode for the reason; the message is GENERIC_ERROR's name for every
     * code.
     */
    private fun getErrorResponse(errorCode: SoloFwUpdateResult.SoloFwUpdateResultErrorCode): Result<Boolean> =
        Result.failure(
            SoloFwUpdateResult.Error(
                statusCode = SoloFwUpdateResult.SoloFwUpdateResultErrorCode.GENERIC_ERROR.name,
                errorCode = errorCode,
            )
        )

    suspend operator fun invoke(): Result<Boolean> {
        Log.v("StartSoloFwInstallationUseCase invoked()")
        // Readiness is checked before the device is fetched, so no command is sent to a reader
        // that cannot transmit.
        if (!isReaderReadyToTransmitUseCase.invoke()) {
            return getErrorResponse(SoloFwUpdateResult.SoloFwUpdateResultErrorCode.CARD_READER_UNAVAILABLE)
        }

        // Only a PinPlusReaderDevice can take the command; a null or other device type is reported
        // as unavailable.
        val device = readerCoreManager.getDevice() as? PinPlusReaderDevice
        if (device == null) {
            Log.i("Card reader is not available!")
            return getErrorResponse(SoloFwUpdateResult.SoloFwUpdateResultErrorCode.CARD_READER_UNAVAILABLE)
        }

        // Map the reader response to a Result inside the timeout so that null only signals a timeout
        val startFwInstallationCmdResult: Result<Boolean>? = withTimeoutOrNull(SEND_INSTALLATION_CMD_TIMEOUT_MS) {
            when (val result = sendSoloFirmwareInstallationCommand(device)) {
                is SoloFwUpdateResult.Success -> {
                    Log.v("Solo start firmware installation command sent successfully")
                    Result.success(true) // return SUCCESS if the start fw installation command sent successfully
                }

                is SoloFwUpdateResult.Error -> {
                    Log.v("Solo start firmware installation command failed: $result")
                    Result.failure(result)
                }
            }
        }

        return startFwInstallationCmdResult
            ?: getErrorResponse(SoloFwUpdateResult.SoloFwUpdateResultErrorCode.TIMEOUT_ERROR) // timeout (withTimeoutOrNull returns null)
    }

    private companion object {
        /**
         * 10 seconds to wait for the reader's reply before reporting TIMEOUT_ERROR.
         */
        const val SEND_INSTALLATION_CMD_TIMEOUT_MS = 10_000L
    }
}
