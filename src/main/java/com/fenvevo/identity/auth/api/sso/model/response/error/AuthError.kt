package com.fenvevo.identity.auth.api.sso.model.response.error

/** Base of the errors of the identity flows (login, tokens, impersonation); thrown as exceptions. */
abstract class AuthError : Exception()
