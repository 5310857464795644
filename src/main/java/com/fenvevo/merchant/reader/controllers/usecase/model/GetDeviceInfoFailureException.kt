/*
 * Sealed set of singleton failures for reading device info, so a when over them can be exhaustive
 * without an else branch.
 */
package com.fenvevo.merchant.reader.controllers.usecase.model

sealed class GetDeviceInfoFailureException : Exception() {
    data object CardReaderNotReady : GetDeviceInfoFailureException()
    data object ReaderNotAvailable : GetDeviceInfoFailureException()
    data object EmptyResult : GetDeviceInfoFailureException()
    data object CardReaderError : GetDeviceInfoFailureException()
    data object TimeoutError : GetDeviceInfoFailureException()
}
