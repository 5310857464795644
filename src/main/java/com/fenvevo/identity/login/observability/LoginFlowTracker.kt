/*
 * Analytics events for the login and sign-up flows: screens shown, buttons pressed, starts,
 * cancellations and results. Six of the events carry isSignup and isSSOEnabled so that reports can
 * split flows by kind and by SSO use. StubLoginFlowTracker answers each call with Unit.
 */
package com.fenvevo.identity.login.observability

/** Reports the login flow's screens and results. */
interface LoginFlowTracker {
    fun logFlowResult(isSignup: Boolean, isSSOEnabled: Boolean, error: Throwable?, isAutoLogin: Boolean, errorDescription: String?)
    fun logPresentedFlow(isSignup: Boolean, isSSOEnabled: Boolean)
    fun logStartedFlow(isSignup: Boolean, isSSOEnabled: Boolean)
    fun autoLoginStarted()
    fun logButtonClicked(isSignup: Boolean, isSSOEnabled: Boolean)
    fun logMainScreenPresentation(isSignup: Boolean, isSSOEnabled: Boolean, isAutoLogin: Boolean)
    fun logCompleteProfilePresentation(isSignup: Boolean, isSSOEnabled: Boolean)
    fun logLoginClicked()
    fun logLoginStartedFromScreen(screenName: String, afterAction: String?)
    fun logSignUpProcess(action: String)
    /**
     * Unlike logSSOLoginFlowCancel, a sign-up cancel carries an error code and an optional
     * description.
     */
    fun logSSOSignupFlowCancel(errorCode: Int, errorDescription: String?)
    fun logSSOLoginFlowCancel()
    fun logRefactoredLogin(isSSOLoginActivity: Boolean)
    fun appAuthLoginFinished(isError: Boolean)
    fun appAuthLoginStarted()
}
