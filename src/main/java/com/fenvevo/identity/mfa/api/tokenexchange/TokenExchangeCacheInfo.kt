package com.fenvevo.identity.mfa.api.tokenexchange

/**
 * requestIdentifier identifies the request an elevated token is cached for.
 *
 * requestIdentifier needs to stay identical between identical calls that want to re-use
 * the same elevated token.
 */
data class TokenExchangeCacheInfo(
    val requestIdentifier: Any,
    val clearCache: Boolean = false,
)
