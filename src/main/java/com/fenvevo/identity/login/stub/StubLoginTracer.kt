/*
 * Silent LoginTracer: its six flow, authentication and step callbacks return Unit, so tracing
 * calls cost nothing and record nothing.
 */
package com.fenvevo.identity.login.stub

import com.fenvevo.identity.login.observability.AuthResult
import com.fenvevo.identity.login.observability.AuthStep
import com.fenvevo.identity.login.observability.AuthType
import com.fenvevo.identity.login.observability.LoginTracer
import javax.inject.Inject

class StubLoginTracer @Inject constructor() : LoginTracer {
    override fun authenticationFlowStarted(isSignup: Boolean, isSSOEnabled: Boolean) = Unit
    override fun authenticationFlowFinished(isSignup: Boolean, isSSOEnabled: Boolean, error: Throwable?, isAutoLogin: Boolean) = Unit
    override fun authenticationStarted(type: AuthType) = Unit
    override fun authenticationFinished(result: AuthResult) = Unit
    override fun authenticationStepStarted(step: AuthStep) = Unit
    override fun authenticationStepFinished(step: AuthStep, result: AuthResult) = Unit
}
