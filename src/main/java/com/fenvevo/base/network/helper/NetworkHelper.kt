package com.fenvevo.base.network.helper

import com.fenvevo.android.logging.Log
import com.fenvevo.base.network.model.ApiResponse

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/** Logs the exception and maps it to an [ApiResponse.Error], telling connection failures apart from other errors. */
internal fun <T> handleUnexpectedError(ex: Exception): ApiResponse.Error<T> {
    Log.v("handleUnexpectedError() for " + ex)

    // These three exception types match the set checked in isNetworkError. Keep both lists in
    // step, or a connection error stops counting as a network error.
    return when (ex) {
        is SocketTimeoutException, is UnknownHostException, is ConnectException -> {
            ApiResponse.Error(
                message = "Error connecting with the server",
                cause = ex
            )
        }
        else -> {
            ApiResponse.Error(
                message = "Unknown error",
                cause = ex
            )
        }
    }
}

/** Check whether a [ApiResponse.Error] is originating from a network error or not. */
fun <T> ApiResponse.Error<T>.isNetworkError(): Boolean {
    return when (cause) {
        // An error without a cause is never treated as a network error.
        null -> false
        else -> {
            cause is SocketTimeoutException ||
                cause is UnknownHostException ||
                cause is ConnectException
        }
    }
}
