package com.fenvevo.identity.auth.api.token.provider

import kotlinx.coroutines.flow.SharedFlow

/** Emits each access token a refresh brings. */
interface RefreshTokenProvider {
    fun observeTokenRefresh(): SharedFlow<String>
}
