package com.fenvevo.identity.auth.implementation.sso.dpop

/** Why no DPoP proof could be made. */
internal sealed class DPoPInternalError : Exception() {
    /** The device has no usable key store. */
    data object Unavailable : DPoPInternalError()

    /** The nonce request did not reach the server. */
    data object NetworkError : DPoPInternalError()

    /** The server refused the nonce request. */
    data object NonceError : DPoPInternalError()
}
