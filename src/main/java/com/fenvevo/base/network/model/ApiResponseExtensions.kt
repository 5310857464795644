@file:JvmName("ApiResponseKt")

package com.fenvevo.base.network.model

/**
 * Transforms the API response to another type if it is a success. The transformation
 * is not executed in a safe context, thus the function rethrows any exceptions that
 * are thrown.
 */
fun <T, R> ApiResponse<T>.map(transform: T.() -> R): ApiResponse<R> = when (this) {
    is ApiResponse.Success -> {
        ApiResponse.Success(
            data = transform(data),
            responseCode = responseCode
        )
    }
    is ApiResponse.Error -> {
        // A new Error is built because Error<T> is not an Error<R>. Message, cause and code carry
        // over unchanged.
        ApiResponse.Error(
            message = message,
            cause = cause,
            responseCode = responseCode
        )
    }
}

/**
 * Transforms the API response to another type if it is a success. If the transform
 * triggers any exceptions this function handles them. If the original API response
 * was already an error it will be forwarded as is.
 */
fun <T, R> ApiResponse<T>.mapCatching(transform: T.() -> R): ApiResponse<R> {
    return try {
        map(transform)
    } catch (throwable: Throwable) {
        // Any Throwable is caught, not only exceptions. The success response code is dropped here,
        // and the error gets -1.
        ApiResponse.Error(
            message = "API response mapping function threw an exception: ${throwable.message}",
            cause = throwable
        )
    }
}
