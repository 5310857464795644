package com.fenvevo.identity.login

/**
 * What the host (app or SDK) says about auth (SSO) login: whether it is on, and whether a login can
 * start at once without asking for credentials.
 */
interface IdentityAuthLoginToggleContract {
    fun isAuthLoginEnabled(): Boolean
    fun canLogInImmediately(): Boolean
}
