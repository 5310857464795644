package com.fenvevo.identity.auth.api.sso.model.response.error

import java.io.Serializable

/** Base of the errors of the identity flows (login, tokens, impersonation). */
abstract class AuthError : Serializable
