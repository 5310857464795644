/*
 * Builds a signed DPoP proof JWT that binds one HTTP method, URL and server nonce to the given
 * keypair.
 */
package com.fenvevo.identity.auth.implementation.sso.dpop

import com.fenvevo.identity.auth.implementation.jose.ES256PublicKey
import io.jsonwebtoken.Jwts
import java.util.Date
import java.util.UUID

internal class DPoPProof(
    private val httpMethod: String,
    private val httpURL: String,
    private val nonce: String,
    private val keypair: DPoPKeyPair,
) {
    internal companion object {
        // DPoP JWT claims
        private const val DPOP_JWT_HTTP_METHOD_CLAIM = "htm"
        private const val DPOP_JWT_HTTP_URL_CLAIM = "htu"
        private const val DPOP_JWT_NONCE_CLAIM = "nonce"

        // DPoP JWT typ
        private const val DPOP_JWT_TYP = "dpop+jwt"
    }

    /**
     * Derived once at construction and embedded in every proof's header, so the server can check
     * the signature.
     */
    private val publicJWK: ES256PublicKey = ES256PublicKey.from(keypair.publicKey)

    /**
     * Each call yields a distinct token, because a random UUID jti and the current time as iat are
     * set fresh.
     */
    fun build() = Jwts.builder()
        .addClaims(
            mapOf(
                Pair(DPOP_JWT_HTTP_METHOD_CLAIM, httpMethod),
                Pair(DPOP_JWT_HTTP_URL_CLAIM, httpURL),
                Pair(DPOP_JWT_NONCE_CLAIM, nonce),
            ),
        )
        .setId(UUID.randomUUID().toString())
        .setIssuedAt(Date())
        .setHeaderParams(jwtHeader())
        .signWith(keypair.privateKey)
        .compact()

    private fun jwtHeader() = mapOf(
        "typ" to DPOP_JWT_TYP,
        "jwk" to publicJWK.jwkMap(),
    )
}
