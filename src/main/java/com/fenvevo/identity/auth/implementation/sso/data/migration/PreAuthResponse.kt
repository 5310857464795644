package com.fenvevo.identity.auth.implementation.sso.data.migration

/** The identity server's answer to a legacy login: the hint a migrating login carries. */
data class PreAuthResponse(val hint: String)
