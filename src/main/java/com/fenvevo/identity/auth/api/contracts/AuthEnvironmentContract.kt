package com.fenvevo.identity.auth.api.contracts

/** The identity server the auth module talks to. */
interface AuthEnvironmentContract {
    val authEnvironment: AuthEnvironment

    data class AuthEnvironment(val authUrl: String)
}
