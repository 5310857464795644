package com.fenvevo.core.tmp.bridge.identity

/**
 * Checks that the signed-in user still has a valid access token.
 */
interface AccessTokenChecker {
    fun checkAccessToken()
}
