/*
 * Pairs a parsed challenge with the dashboard URL for one step-up run.
 */
package com.fenvevo.identity.mfa.api.webviewstepup

internal data class MfaWebViewStepUpRequest(
    val challenge: MfaWebViewStepUpChallenge,
    val dashboardUrl: String,
)
