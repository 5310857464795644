package com.fenvevo.identity.auth.api.events

import com.fenvevo.identity.auth.api.sso.model.response.error.AuthError

/** Impersonation is flagged active but has to be started again. */
data class AuthImpersonationRequiredEvent(val cause: AuthError) : AuthEvent
