/*
 * Extension helpers that transform a success's data while passing errors through with their
 * message, cause and code unchanged.
 */
package com.fenvevo.merchant.reader.offline.network.model

fun <T : Any, R : Any> OfflineApiResponse<T>.map(transform: (T) -> R): OfflineApiResponse<R> {
    return when (this) {
        is OfflineApiResponse.Error -> OfflineApiResponse.Error(message = message, cause = cause, responseCode = responseCode)
        is OfflineApiResponse.Success -> OfflineApiResponse.Success(transform(data), responseCode = responseCode)
    }
}

fun <T : Any, R : Any> OfflineApiResponse<T>.mapCatching(transform: (T) -> R): OfflineApiResponse<R> {
    return try {
        map(transform)
    } catch (e: Throwable) {
        // A throwing transform becomes an error with the default -1 code, so the original response
        // code is not kept.
        OfflineApiResponse.Error(message = "API response mapping function threw an exception: ${e.message}", cause = e)
    }
}
