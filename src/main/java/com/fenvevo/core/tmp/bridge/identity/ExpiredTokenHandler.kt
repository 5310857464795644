package com.fenvevo.core.tmp.bridge.identity

/**
 * Responsible for handling the redirection to the login screen when an expired token is detected.
 */
interface ExpiredTokenHandler {
    /**
     * All three values are plain strings; this interface fixes no format for them.
     */
    fun redirectToLogin(deepLink: String, logScreenName: String, logAfterAction: String)
}
