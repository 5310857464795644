package com.fenvevo.eventbus.integration

import org.greenrobot.eventbus.EventBus
import javax.inject.Inject
import javax.inject.Singleton

/** The SDK's one event bus: screens and processors register here and post reader events to each other. */
@Singleton
class EventBusWrapper @Inject constructor() {
    private val eventBus: EventBus = EventBus.getDefault()

    fun register(subscriber: Any) {
        if (!eventBus.isRegistered(subscriber)) eventBus.register(subscriber)
    }

    fun unregister(subscriber: Any) = eventBus.unregister(subscriber)

    fun postEvent(event: Any) = eventBus.post(event)

    fun removeStickyEvent(event: Any) = eventBus.removeStickyEvent(event)
}
