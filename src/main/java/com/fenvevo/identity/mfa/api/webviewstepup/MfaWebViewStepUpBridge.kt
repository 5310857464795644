/*
 * Turns a raw payload string into a typed step-up challenge.
 */
package com.fenvevo.identity.mfa.api.webviewstepup

internal interface MfaWebViewStepUpBridge {
    fun parseChallenge(rawPayload: String): MfaWebViewStepUpChallenge
}
