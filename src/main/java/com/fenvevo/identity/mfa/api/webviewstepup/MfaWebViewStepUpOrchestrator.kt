/*
 * Runs one step-up for a request and returns success, unavailable or failed.
 */
package com.fenvevo.identity.mfa.api.webviewstepup

internal interface MfaWebViewStepUpOrchestrator {
    val isWebViewStepUpEnabled: Boolean

    suspend fun performStepUpAndFetchCookie(
        request: MfaWebViewStepUpRequest,
        sessionCookieProvider: SessionCookieProvider,
    ): MfaWebViewStepUpExecutionResult
}
