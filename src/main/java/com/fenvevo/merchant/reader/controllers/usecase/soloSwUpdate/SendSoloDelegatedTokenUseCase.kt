/*
 * Sends a delegated token, merchant ID and country code to a PinPlus card reader and reports
 * whether the reader accepted it. invoke first checks that the reader is ready to transmit and
 * then that the current device is a PinPlusReaderDevice. Only after both checks pass does it call
 * the reader's callback-based send, wrapped as a suspend call and limited by a timeout. The
 * reader's answer is mapped to Result.success(true) or a failure carrying a
 * SoloFwUpdateResult.Error. The response listener is removed once a result arrives or when the
 * call is cancelled.
 */
package com.fenvevo.merchant.reader.controllers.usecase.soloSwUpdate

import com.fenvevo.android.logging.Log
import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager
import com.fenvevo.merchant.reader.controllers.usecase.IsReaderReadyToTransmitUseCase
import com.fenvevo.merchant.reader.controllers.usecase.model.SoloDelegatedTokenRequestModel
import com.fenvevo.reader.core.Devices.PinPlusReaderDevice
import com.fenvevo.reader.core.Devices.SoloFwUpdateResponseListener
import com.fenvevo.reader.core.pinplus.model.transferEndpoint.SoloFwUpdateResult
import com.fenvevo.reader.core.pinplus.model.transferEndpoint.SoloFwUpdateResult.SoloFwUpdateResultErrorCode
import javax.inject.Inject
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

class SendSoloDelegatedTokenUseCase @Inject constructor(
    private val readerCoreManager: ReaderCoreManager,
    private val isReaderReadyToTransmitUseCase: IsReaderReadyToTransmitUseCase,
) {
    private companion object {
        /**
         * 10,000 ms gives 10 seconds. If no reader callback comes in that time, withTimeoutOrNull
         * returns null and invoke reports TIMEOUT_ERROR.
         */
        const val SOLO_SEND_DELEGATED_TOKEN_TIMEOUT_MS = 10_000L
    }

    /**
     * The first argument is always the GENERIC_ERROR name, so callers tell failures apart only by
     * the errorCode passed in as the second argument.
     */
    private fun <T> getErrorResponse(errorCode: SoloFwUpdateResultErrorCode): Result<T> {
        return Result.failure(
            SoloFwUpdateResult.Error(SoloFwUpdateResultErrorCode.GENERIC_ERROR.name, errorCode),
        )
    }

    /**
     * Turns the listener-based device API into a suspend call that finishes on the first
     * onSoloFwUpdateResult callback.
     */
    private suspend fun PinPlusReaderDevice.sendSoloDelegatedToken(
        delegatedToken: String,
        merchantId: String,
        countryCode: String,
    ): SoloFwUpdateResult = suspendCancellableCoroutine { cont ->
        sendSoloDelegatedToken(
            delegatedToken,
            merchantId,
            countryCode,
            object : SoloFwUpdateResponseListener {
                override fun onSoloFwUpdateResult(soloFwUpdateResult: SoloFwUpdateResult) {
                    Log.v("Solo firmware update result: $soloFwUpdateResult")
                    // If the coroutine was already cancelled, for example by the timeout, the
                    // result is dropped and only the cancellation is logged.
                    cont.resume(soloFwUpdateResult) {
                        Log.i("sendSoloDelegatedToken() Coroutine cancelled")
                    }
                    // The listener is detached after the first result, so later callbacks cannot
                    // try to resume a finished continuation.
                    this@sendSoloDelegatedToken.removeSoloFwUpdateResponseListener()
                }
            },
        )
        // Only merchantId and countryCode are logged; the delegated token is left out.
        Log.d("Transmitting data: merchantId = $merchantId, countryCode = $countryCode")

        // Cancellation, including the 10 s timeout, also detaches the listener, so none is left
        // registered on the device.
        cont.invokeOnCancellation {
            removeSoloFwUpdateResponseListener()
        }
    }

    suspend operator fun invoke(
        request: SoloDelegatedTokenRequestModel,
    ): Result<Boolean> {
        // Check if the card reader is ready to transmit
        if (!isReaderReadyToTransmitUseCase.invoke()) {
            // A reader that is not ready and a device that is missing or of another type both give
            // CARD_READER_UNAVAILABLE.
            return getErrorResponse(
                SoloFwUpdateResultErrorCode.CARD_READER_UNAVAILABLE,
            )
        }

        // Check if the card reader is available
        val readerDevice = readerCoreManager.getDevice() as? PinPlusReaderDevice ?: run {
            Log.i("Card reader is not available!")
            return getErrorResponse(
                SoloFwUpdateResultErrorCode.CARD_READER_UNAVAILABLE,
            )
        }

        // Send the delegated token to the card reader
        return withTimeoutOrNull(SOLO_SEND_DELEGATED_TOKEN_TIMEOUT_MS) {
            val soloFwUpdateResult = readerDevice.sendSoloDelegatedToken(
                delegatedToken = request.delegatedToken,
                merchantId = request.merchantId,
                countryCode = request.countryCode,
            )

            when (soloFwUpdateResult) {
                is SoloFwUpdateResult.Success -> {
                    Log.v("Solo delegated token sent successfully")
                    Result.success(true)
                }

                is SoloFwUpdateResult.Error -> {
                    Log.v("Solo delegated token sending failed: $soloFwUpdateResult")
                    // The Error result is itself used as the failure's exception.
                    Result.failure(soloFwUpdateResult)
                }
            }
        } ?: getErrorResponse<Boolean>(
            SoloFwUpdateResultErrorCode.TIMEOUT_ERROR,
        )
    }
}
