package com.fenvevo.observabilitylib.tracking.exception

import com.fenvevo.observabilitylib.core.LogParameterValue

/**
 * Implementation of an exception that can be tracked.
 */
public data class LogException(
    val name: String? = null,
    val error: Throwable,
    val parameters: Map<String, LogParameterValue> = emptyMap(),
)
