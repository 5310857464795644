package com.fenvevo.login.api

/**
 * Provides the configuration used for authentication requests
 */
interface AuthRequestConfigProvider<T> {
    /**
     * Suspending, so implementations can load the configuration without blocking the caller.
     */
    suspend fun getAuthRequestConfig(): T
}
