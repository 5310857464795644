package com.fenvevo.identity.login.observability

/** Logs the identity module's events; callers read no members yet. */
interface IdentityObservabilityLogger
