/*
 * Flattens an export context into one parameter map; with Map plus, owner entries override domain
 * modifiers, which override default modifiers and the domain entry.
 */
package com.fenvevo.observabilitylib.instrumentation.helpers.extensions

import com.fenvevo.observabilitylib.core.ExportContext
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.util.toMap

fun ExportContext.toMap(): Map<String, LogParameterValue> {
    return mapOf<String, LogParameterValue>(
        "sumup.domain" to LogParameterValue.StringLiteral(logDomain.value),
    ) + defaultModifiers.toMap() + domainModifiers.toMap() + owner.toMap()
}
