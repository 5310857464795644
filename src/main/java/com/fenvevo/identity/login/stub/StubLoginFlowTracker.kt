/*
 * Silent LoginFlowTracker: all fifteen events return Unit without reading their arguments, so the
 * login flow can report freely while nothing is recorded or sent.
 */
package com.fenvevo.identity.login.stub

import com.fenvevo.identity.login.observability.LoginFlowTracker
import javax.inject.Inject

class StubLoginFlowTracker @Inject constructor() : LoginFlowTracker {
    override fun logFlowResult(isSignup: Boolean, isSSOEnabled: Boolean, error: Throwable?, isAutoLogin: Boolean, errorDescription: String?) = Unit
    override fun logPresentedFlow(isSignup: Boolean, isSSOEnabled: Boolean) = Unit
    override fun logStartedFlow(isSignup: Boolean, isSSOEnabled: Boolean) = Unit
    override fun autoLoginStarted() = Unit
    override fun logButtonClicked(isSignup: Boolean, isSSOEnabled: Boolean) = Unit
    override fun logMainScreenPresentation(isSignup: Boolean, isSSOEnabled: Boolean, isAutoLogin: Boolean) = Unit
    override fun logCompleteProfilePresentation(isSignup: Boolean, isSSOEnabled: Boolean) = Unit
    override fun logLoginClicked() = Unit
    override fun logLoginStartedFromScreen(screenName: String, afterAction: String?) = Unit
    override fun logSignUpProcess(action: String) = Unit
    override fun logSSOSignupFlowCancel(errorCode: Int, errorDescription: String?) = Unit
    override fun logSSOLoginFlowCancel() = Unit
    override fun logRefactoredLogin(isSSOLoginActivity: Boolean) = Unit
    override fun appAuthLoginFinished(isError: Boolean) = Unit
    override fun appAuthLoginStarted() = Unit
}
