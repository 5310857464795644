package com.fenvevo.identity.login.observability

/** Logs the identity module's events: login steps, token checks, logout and errors. */
interface IdentityObservabilityLogger {
    fun logLoginMobileSteps(
        isAutoLogin: Boolean,
        step: String,
        country: String?,
        isSuccess: Boolean,
        isNewAuthLogin: Boolean,
        error: Throwable?
    )
    fun logAccessTokenCheck(isSuccessful: Boolean)
    fun logException(name: String, throwable: Throwable)
    fun logFailedAuth(errorDomain: Throwable?)
    fun logInvalidTokenCallback()
    fun logLogout()
    fun logOpenLoginForInvalidToken()
}
