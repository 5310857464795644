package com.fenvevo.identity.login.observability

/** Traces the steps of an authentication flow. */
interface LoginTracer {
    fun authenticationFlowStarted(isSignup: Boolean, isSSOEnabled: Boolean)
    fun authenticationFlowFinished(isSignup: Boolean, isSSOEnabled: Boolean, error: Throwable?, isAutoLogin: Boolean)
    fun authenticationStarted(type: AuthType)
    fun authenticationFinished(result: AuthResult)
    fun authenticationStepStarted(step: AuthStep)
    fun authenticationStepFinished(step: AuthStep, result: AuthResult)
}

/** How an authentication began. */
enum class AuthType { AUTO_LOGIN }

/** How an authentication or one of its steps ended. */
enum class AuthResult { SUCCESS, ERROR, CANCELLED }

/** A traced step of the authentication. */
enum class AuthStep { CUBE }
