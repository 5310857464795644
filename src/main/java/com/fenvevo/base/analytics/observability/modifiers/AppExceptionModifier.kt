/*
 * Supplies a fixed operating-system name parameter for exceptions; the map is built on first read
 * and reused afterwards.
 */
package com.fenvevo.base.analytics.observability.modifiers

import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.modifier.ExceptionModifier
import javax.inject.Inject

/**
 * [ExceptionModifier] implementation that adds base app information to a crash.
 */
internal class AppExceptionModifier @Inject constructor() : ExceptionModifier {
        /**
         * The map has a single constant entry, so lazy only defers building it.
         */
        override val parameters: Map<String, LogParameterValue> by lazy {
            mapOf(
                "os.name" to LogParameterValue.StringLiteral("android"),
            )
    }
}
