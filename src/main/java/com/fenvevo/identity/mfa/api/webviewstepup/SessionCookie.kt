package com.fenvevo.identity.mfa.api.webviewstepup

/** The web session cookie that a step-up in a web view runs under. */
data class SessionCookie(val value: String)
