package com.fenvevo.identity.auth.api.sso.model.request

import android.net.Uri

/** What an SSO login or signup request is built from: the client, where the answer returns, and extra scopes and parameters. */
data class AuthRequestConfig(
    val clientId: String,
    val redirectUri: Uri,
    val scopes: List<String>? = null,
    val params: Map<String, String>? = null,
    val showAsTrustedWebActivity: Boolean = false,
)
