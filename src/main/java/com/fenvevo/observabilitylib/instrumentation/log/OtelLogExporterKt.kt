/*
 * Attribute keys used in the log exporter's message maps.
 */
package com.fenvevo.observabilitylib.instrumentation.log

internal const val LOG_MESSAGE_KEY = "name"

internal const val LOG_ERROR_DESCRIPTION = "error_description"
