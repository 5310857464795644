package com.fenvevo.identity.auth.api.token.provider

/** Gives the token of an impersonation session while one is active. */
interface ImpersonationTokenProvider : TokenProvider {
    val impersonationActive: Boolean
}
