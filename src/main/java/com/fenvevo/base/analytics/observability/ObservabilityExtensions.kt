/*
 * Wraps a nullable string as a log parameter, giving LogParameterValue.Empty for null, empty or
 * whitespace-only input.
 */
package com.fenvevo.base.analytics.observability

import com.fenvevo.observabilitylib.core.LogParameterValue

internal fun String?.observabilityStringValueOrEmpty(): LogParameterValue =
    if (this.isNullOrBlank()) {
        LogParameterValue.Empty
    } else {
        LogParameterValue.StringLiteral(this)
    }
