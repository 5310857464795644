package com.fenvevo.base.network.model.polling

sealed class PollingResult<out T> {
    /** The result of one poll. */
    data class Data<T>(val result: Result<T>) : PollingResult<T>()

    /** Polling ended with this final value. */
    data class Complete<T>(val data: T) : PollingResult<T>()

    data class Error(val error: PollingError) : PollingResult<Nothing>()
}
