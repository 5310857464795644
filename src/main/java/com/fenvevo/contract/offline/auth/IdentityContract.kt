package com.fenvevo.contract.offline.auth

interface IdentityContract {
    /*
     Consumer can query for user details after they are logged in.
     Consumer can check if they are logged in asynchronously
     Consumer can get auth token asynchronously
     */

    data class UserDetails(
        val merchantCode: String?,
        val businessCountryCode: String?,
    )

    /**
     * Synchronous, unlike the other two calls; either returned field may be null.
     */
    fun getUserDetails(): UserDetails

    suspend fun isLoggedIn(): Boolean

    suspend fun getAuthToken(): String
}
