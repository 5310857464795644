/*
 * Defines the scope strings and LOGIN_SCOPES, a list of all four in declaration order.
 */
package com.fenvevo.login.api

object LoginScopes {
    const val SCOPE_OPENID = "openid"
    const val SCOPE_OFFLINE = "offline"
    const val SCOPE_CLASSIC = "classic"
    const val SCOPE_PROFILE_WRITE = "profile:write"
    val LOGIN_SCOPES = listOf(SCOPE_OPENID, SCOPE_OFFLINE, SCOPE_CLASSIC, SCOPE_PROFILE_WRITE)
}
