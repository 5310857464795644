/*
 * Suspending lookup that exchanges an access token for a SessionCookie.
 */
package com.fenvevo.identity.mfa.api.webviewstepup

internal interface SessionCookieProvider {
    suspend fun getSessionCookie(accessToken: String): SessionCookie
}
