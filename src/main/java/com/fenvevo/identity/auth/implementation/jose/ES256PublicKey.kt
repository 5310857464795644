/*
 * Builds the JWK form and the RFC 7638 thumbprint of an EC public key. The thumbprint is the
 * SHA-256 of a compact JSON object made from the crv, kty, x and y members, encoded as base64url.
 * jwkMap adds alg, use and kid to those members, with the thumbprint as kid.
 */
package com.fenvevo.identity.auth.implementation.jose

import android.util.Base64
import java.security.MessageDigest
import java.security.interfaces.ECPublicKey

internal class ES256PublicKey(
    private val publicKey: ECPublicKey
) {
    /**
     * Computed once, at construction, from publicKey.
     */
    val thumbprint: String = calculateThumbprint()

    fun jwkMap(): Map<String, String> = mapOf(
        "alg" to "ES256",
        "use" to "sig",
        "kid" to thumbprint
    ) + thumbprintMap()

    private fun thumbprintMap(): Map<String, String> {
        val curve = publicKey.params.curve
        val point = publicKey.w
        // mapOf keeps insertion order, and these members are already in the lexicographic order
        // RFC 7638 requires. Reordering them would change the thumbprint.
        return mapOf(
            "crv" to "P-256",
            "kty" to "EC",
            "x" to JWKUtils.encodeCoordinate(curve, point.affineX),
            "y" to JWKUtils.encodeCoordinate(curve, point.affineY)
        )
    }

    private fun calculateThumbprint(): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val bs = digest.digest(thumbprintJSON().toByteArray())
        return b64Encode(bs)
    }

    private fun thumbprintJSON(): String {
        val sb = java.lang.StringBuilder().append("{")
        val i = thumbprintMap().iterator()
        while (i.hasNext()) {
            val (key, value) = i.next()
            // No escaping is done, since keys are fixed and values are base64url characters.
            sb.append("\"").append(key).append("\":\"").append(value).append("\"")
            if (i.hasNext()) {
                sb.append(",")
            }
        }
        return sb.append('}').toString()
    }

    companion object {
        fun from(publicKey: ECPublicKey): ES256PublicKey {
            return ES256PublicKey(publicKey)
        }

        /**
         * The output has no '=' padding and no line breaks. A 32-byte digest becomes 43
         * characters.
         */
        fun b64Encode(input: ByteArray): String =
            Base64.encodeToString(
                input,
                Base64.NO_PADDING or Base64.URL_SAFE or Base64.NO_WRAP
            ).substringBefore("=")
    }
}
