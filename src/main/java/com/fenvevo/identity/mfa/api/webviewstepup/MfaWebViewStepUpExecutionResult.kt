/*
 * Models the three outcomes of a step-up run, only one carrying data.
 */
package com.fenvevo.identity.mfa.api.webviewstepup

internal sealed interface MfaWebViewStepUpExecutionResult {
    /**
     * Only the success case carries a cookie string.
     */
    data class Success(val cookie: String) : MfaWebViewStepUpExecutionResult

    data object Unavailable : MfaWebViewStepUpExecutionResult

    data class Failed(
        val reason: String,
    ) : MfaWebViewStepUpExecutionResult
}
