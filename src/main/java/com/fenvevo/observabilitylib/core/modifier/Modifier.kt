/*
 * Exposes the set of named log parameters that a modifier contributes.
 */
package com.fenvevo.observabilitylib.core.modifier

import com.fenvevo.observabilitylib.core.LogParameterValue

interface Modifier {
    val parameters: Map<String, LogParameterValue>
}
