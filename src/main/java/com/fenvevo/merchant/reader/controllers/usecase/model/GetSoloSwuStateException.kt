/*
 * Internal sealed failures for getting the Solo SWU state, where only EndpointError carries data:
 * the SwuFailureStatus it was created with.
 */
package com.fenvevo.merchant.reader.controllers.usecase.model

import com.fenvevo.reader.core.pinplus.model.transferEndpoint.SwuFailureStatus

internal sealed class GetSoloSwuStateException : Exception() {

    data object FailedToGetDeviceInfo : GetSoloSwuStateException()
    data object EmptyEndpointResult : GetSoloSwuStateException()
    data class EndpointError(val status: SwuFailureStatus) : GetSoloSwuStateException()
}
