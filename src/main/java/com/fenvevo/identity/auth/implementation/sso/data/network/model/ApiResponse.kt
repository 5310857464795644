/*
 * Either a payload or an error message; dataOrNull gives the payload for Success and null for
 * Error.
 */
package com.fenvevo.identity.auth.implementation.sso.data.network.model

sealed class ApiResponse<out T> {
    class Success<out T>(val data: T) : ApiResponse<T>()
    class Error<T>(val message: String) : ApiResponse<T>()

    fun dataOrNull(): T? {
        return when (this) {
            is Success -> data
            is Error -> null
        }
    }
}
