package com.fenvevo.base.analytics.util

import android.os.Bundle
import com.fenvevo.analyticskit.AnalyticsEventTracker
import com.fenvevo.analyticskit.events.FirebaseAllowedEvent

private const val PARAM_SOURCE = "source"

private const val PARAM_ITEM = "item"

/**
 * A null bundle sends the event with no parameters.
 */
fun AnalyticsEventTracker.trackEvent(eventName: String) = trackEvent(eventName, null)

fun AnalyticsEventTracker.trackEvent(event: AnalyticsEvent) = trackEvent(event.name, event.params)

/**
 * Convenience method for tracking event with source and item params.
 */
fun AnalyticsEventTracker.trackEvent(
    eventName: String,
    source: String,
    item: String,
) = trackEvent(
    eventName = eventName,
    params = Bundle().apply {
        putString(PARAM_SOURCE, source)
        putString(PARAM_ITEM, item)
    },
)

/**
 * Convenience method for tracking event when params need to be evaluated in place, i.e.:
 * ```
 * analytics.trackEvent(eventName) { params ->
 *     params.putString("something", "something")
 * }
 * ```
 */
fun AnalyticsEventTracker.trackEvent(
    eventName: String,
    fillParams: (Bundle) -> Unit,
) {
    // A fresh Bundle is built on each call and handed to fillParams as an argument. It is then
    // sent once filling is done.
    val params = Bundle().apply(fillParams)
    trackEvent(eventName, params)
}

fun AnalyticsEventTracker.trackEvent(
    event: FirebaseAllowedEvent,
    fillParams: Bundle.() -> Unit,
) {
    // Same as above, but fillParams runs with the Bundle as its receiver.
    val params = Bundle().apply(fillParams)
    trackEvent(event.eventName, params)
}
