package com.fenvevo.identity.auth.implementation.sso.dpop

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/** Asks the identity server for a nonce to put in a DPoP proof. */
internal interface IdentityNonceAPI {
    @POST("nonce")
    suspend fun requestNonce(@Body request: NonceRequest): Response<NonceResponse>
}
