package com.fenvevo.identity.auth.api.sso.provider

/** The identity (SSO) login: here only its cached access token. */
interface AuthRequestProvider {
    /** The access token of the current session, or null when there is none. */
    fun getCachedToken(): String?
}
