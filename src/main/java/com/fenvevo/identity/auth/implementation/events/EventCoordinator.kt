package com.fenvevo.identity.auth.implementation.events

import com.fenvevo.identity.auth.api.events.AuthEvent
import com.fenvevo.identity.auth.api.events.AuthEventHandler

/**
 * Single point of coordination, that is responsible for sending events to the all [AuthEventHandler]s that have
 * been passed in the constructor
 */
internal class EventCoordinator(eventHandlers: List<AuthEventHandler>) {
    /**
     * Copied so later changes to the passed list don't change who receives events.
     */
    private val eventHandlers = ArrayList(eventHandlers)

    fun sendEvent(event: AuthEvent) {
        // Called in list order; a throwing handler skips the rest.
        for (eventHandler in eventHandlers) {
            eventHandler.onEvent(event)
        }
    }
}
