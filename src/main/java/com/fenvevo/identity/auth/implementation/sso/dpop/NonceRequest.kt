/*
 * JSON body of IdentityNonceAPI.requestNonce, carrying only the requested nonce type.
 */
package com.fenvevo.identity.auth.implementation.sso.dpop

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class NonceRequest(val type: String)
