package com.fenvevo.identity.auth.api.sso.provider

/**
 * The SSO sign-in state the identity model reads its token from when auth login is on.
 */
interface AuthRequestProvider {
    fun getCachedToken(): String?
}
