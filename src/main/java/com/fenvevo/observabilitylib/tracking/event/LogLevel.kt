package com.fenvevo.observabilitylib.tracking.event

/**
 * Different levels of event logs
 */
public enum class LogLevel {
    /**
     * Default level given to a LogEvent built without one.
     */
    INFO,
    ERROR,
}
