/*
 * Body of IdentityNonceAPI's answer: the nonce and its expiry, read from expires_at.
 */
package com.fenvevo.identity.auth.implementation.sso.dpop

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
internal data class NonceResponse(
    val nonce: String,
    @Json(name = "expires_at") val expiresAt: Date,
)
