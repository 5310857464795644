package com.fenvevo.identity.auth.implementation.helper

import net.openid.appauth.AuthState

/** An empty AuthState, for when none is stored. */
class FreshAuthStateProvider {
    fun getFreshAuthState(): AuthState = AuthState()
}
