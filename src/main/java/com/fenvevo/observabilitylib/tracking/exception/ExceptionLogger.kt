package com.fenvevo.observabilitylib.tracking.exception

/**
 * Provides methods to track exceptions in the app.
 */
public interface ExceptionLogger {
    /**
     * Suspends until all exporters have exported the given exception.
     */
    public suspend fun logException(logException: LogException)

    /**
     * Tracks [LogException] in background, does not wait for the exporters to finish.
     */
    public fun logExceptionSupport(logException: LogException)
}
