package com.fenvevo.identity.login

/** The host's answer to whether login goes through the identity (SSO) flow. */
interface IdentityAuthLoginToggleContract {
    fun isAuthLoginEnabled(): Boolean
    /** Whether stored credentials (or an affiliate token) allow logging in without asking. */
    fun canLogInImmediately(): Boolean
}
