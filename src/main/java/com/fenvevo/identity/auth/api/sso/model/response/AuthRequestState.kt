package com.fenvevo.identity.auth.api.sso.model.response

import com.fenvevo.identity.auth.api.sso.model.response.error.AuthRequestException

/** Where a login, signup or migration request stands. */
sealed class AuthRequestState {
    data object InProgress : AuthRequestState()

    data class Succeeded(val accessToken: String) : AuthRequestState()

    data class Failed(val exception: AuthRequestException) : AuthRequestState()
}
