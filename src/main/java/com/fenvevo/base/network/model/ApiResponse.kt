package com.fenvevo.base.network.model

/**
 * Sealed class handling an API response together with its HTTP response code.
 */
sealed class ApiResponse<T>(
    val responseCode: Int,
) {
    class Success<T>(val data: T, responseCode: Int = 200) : ApiResponse<T>(responseCode = responseCode)
    /**
     * A responseCode of -1 is the default for errors built without an HTTP response, such as
     * connection or mapping failures.
     */
    class Error<T>(val message: String, val cause: Throwable? = null, responseCode: Int = -1) : ApiResponse<T>(responseCode = responseCode)

    /**
     * Returns the [Success.data], if this is a [Success]. Otherwise, null
     */
    fun dataOrNull(): T? = when (this) {
        is Success -> data
        is Error -> null
    }
}
