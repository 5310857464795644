/*
 * Reads the reader's firmware-update endpoint state by asking the device-info use case for its
 * default tags plus the E0 tag. The returned transfer endpoint result is then turned into a
 * Result: endpoint info and battery level on success, or a typed GetSoloSwuStateException on
 * failure. The use case keeps no state between calls.
 */
package com.fenvevo.merchant.reader.controllers.usecase.soloSwUpdate

import com.fenvevo.android.logging.Log
import com.fenvevo.merchant.reader.controllers.usecase.model.GetSoloSwuStateException
import com.fenvevo.merchant.reader.controllers.usecase.model.SoloSwuEndpointStatus
import com.fenvevo.reader.core.pinplus.model.transferEndpoint.SwuEndpointInfo
import com.fenvevo.reader.core.pinplus.model.transferEndpoint.SwuFailureStatus
import com.fenvevo.reader.core.pinplus.model.transferEndpoint.TransferEndpointResult
import javax.inject.Inject

class GetSoloFwUpdateStateUseCase @Inject constructor(
    private val getDeviceInfoUseCase: GetDeviceInfoUseCase,
) {

    private companion object {
      /**
       * Appended after the default tag list, so E0 is always the last tag requested.
       */
      const val TAG_E0 = "E0"
    }

     suspend operator fun invoke(
    ): Result<SoloSwuEndpointStatus> {
        Log.v("GetSoloFwUpdateStateUseCase invoked()")

        // Request the device info tags, ending with E0 for endpoint information
        getDeviceInfoUseCase.invoke(GetDeviceInfoUseCase.GET_DEVICE_INFO_DEFAULT_TAGS + TAG_E0)
            .onSuccess {
                // onSuccess is inline, so this return exits invoke itself with the mapped Result
                // instead of only ending the lambda.
                return it.transferEndpointResult
                    .let { transferEndpointResult ->
                        when (transferEndpointResult) {
                            is TransferEndpointResult.TransferEndpointInfo -> {
                                // Pairs the decoded endpoint info with the battery level from the
                                // same device-info reply.
                                Result.success(
                                    SoloSwuEndpointStatus(
                                        endpointInfo = SwuEndpointInfo.fromValue(
                                            transferEndpointResult.endpointInfo
                                        ),
                                        batteryLevel = it.batteryLevel
                                    )
                                )
                            }

                            is TransferEndpointResult.NoEndpointInfo -> {
                                // When the reader gives no endpoint info, its raw status code is
                                // decoded by SwuFailureStatus.fromValue and sent back as an
                                // EndpointError.
                                Result.failure(
                                    GetSoloSwuStateException.EndpointError(
                                        status = SwuFailureStatus.fromValue(
                                            transferEndpointResult.status
                                        )
                                    )
                                )
                            }

                            else -> {
                                // Any other kind of transfer endpoint result is reported as
                                // EmptyEndpointResult.
                                Result.failure(GetSoloSwuStateException.EmptyEndpointResult)
                            }
                        }
                    }
            }.onFailure {
                // The original error is only logged here, because callers receive the generic
                // FailedToGetDeviceInfo without that cause.
                Log.e("Failed to get device info: $it")
                return Result.failure(GetSoloSwuStateException.FailedToGetDeviceInfo)
            }
        return Result.failure(GetSoloSwuStateException.FailedToGetDeviceInfo)
    }
}
