package com.fenvevo.analyticskit.events

/**
 * An event the analytics service accepts, by its name.
 */
interface FirebaseAllowedEvent {
    val eventName: String
}
