package com.fenvevo.identity.auth.api.events

/** An event the auth module sends to its [AuthEventHandler]s. */
interface AuthEvent
