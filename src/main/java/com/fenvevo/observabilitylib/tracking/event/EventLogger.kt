package com.fenvevo.observabilitylib.tracking.event

/**
 * Provides methods to track any business event happening in the app.
 */
public interface EventLogger {
    /**
     * Track [LogEvent] suspending until all exporters have exported it.
     */
    public suspend fun logEvent(logEvent: LogEvent)

    /**
     * Tracks [LogEvent] in background, does not wait for the exporters to finish.
     */
    public fun logEventSupport(logEvent: LogEvent)
}
