package com.fenvevo.identity.auth.api.sso.model.request.migration.hint

/** The credentials of a legacy login (its token, or email and password), exchanged for an SSO hint. */
data class LegacyLoginData(
    val token: String? = null,
    val email: String? = null,
    val password: String? = null,
)
