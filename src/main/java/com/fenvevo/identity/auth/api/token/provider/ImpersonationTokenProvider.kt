package com.fenvevo.identity.auth.api.token.provider

/** Gives the token of an impersonation session while one is active. */
interface ImpersonationTokenProvider : TokenProvider {
    val impersonationActive: Boolean

    /** When set, tokens come from the main session even while impersonating. */
    var useMainSession: Boolean

    suspend fun startImpersonation(subjectTokenType: String, subjectToken: String)

    fun endImpersonation()
}
