/*
 * What PollingResult.Error carries: one of two limits reached, or a message.
 */
package com.fenvevo.base.network.model.polling

sealed class PollingError {
    data object MaxConsecutiveErrorsReached : PollingError()
    data object MaxAttemptsReached : PollingError()
    data class Generic(val message: String?) : PollingError()
}
