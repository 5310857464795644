/*
 * Declares a single query for whether a user is logged in.
 */
package com.fenvevo.core.tmp.bridge.identity

interface LoginStateProvider {
    fun isLoggedIn(): Boolean
}
