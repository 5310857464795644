/*
 * Functional interface, so a lambda can act as the handler for AuthEvents.
 */
package com.fenvevo.identity.auth.api.events

fun interface AuthEventHandler {
    fun onEvent(event: AuthEvent)
}
