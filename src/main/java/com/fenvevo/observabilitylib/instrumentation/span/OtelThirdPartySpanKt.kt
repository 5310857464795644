package com.fenvevo.observabilitylib.instrumentation.span

import java.time.Instant

/**
 * The event level is stored as its enum name, such as "ERROR".
 */
internal const val LOG_EVENT_LEVEL_ATTRIBUTE = "level"

// Copies the instant through its epoch seconds and nanoseconds
internal fun Instant.toJavaInstant(): java.time.Instant {
    return java.time.Instant.ofEpochSecond(this.epochSecond, this.nano.toLong())
}
