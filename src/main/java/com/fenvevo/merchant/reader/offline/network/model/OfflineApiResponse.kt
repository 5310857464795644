/*
 * Represents an API result as either success with data or error with a message and optional cause.
 * Response codes default to 200 and -1, and dataOrNull yields null for any error.
 */
package com.fenvevo.merchant.reader.offline.network.model

sealed class OfflineApiResponse<out T>(
    val responseCode: Int,
) {
    class Success<out T>(
        val data: T,
        responseCode: Int = 200,
    ) :
        OfflineApiResponse<T>(responseCode = responseCode)

    class Error<T : Any>(
        val message: String,
        val cause: Throwable? = null,
        responseCode: Int = -1,
    ) :
        OfflineApiResponse<T>(responseCode = responseCode)

    fun dataOrNull(): T? {
        return when (this) {
            is Error -> null
            is Success -> data
        }
    }
}
