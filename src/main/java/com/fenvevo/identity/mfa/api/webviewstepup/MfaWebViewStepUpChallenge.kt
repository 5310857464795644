/*
 * Holds the parsed challenge fields; maxAge is nullable and may be absent.
 */
package com.fenvevo.identity.mfa.api.webviewstepup

internal data class MfaWebViewStepUpChallenge(
    val actionType: String,
    val authorizationDetailsJsonString: String,
    val acrValues: List<String>,
    val maxAge: Int?,
)
