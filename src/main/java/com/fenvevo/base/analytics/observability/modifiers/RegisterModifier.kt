/*
 * Adds the register's hardware serial to events, exceptions and traces, but only when the
 * configuration marks the app as a register app.
 */
package com.fenvevo.base.analytics.observability.modifiers

import android.os.Build
import com.fenvevo.core.system.config.ConfigProvider
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.modifier.EventModifier
import com.fenvevo.observabilitylib.core.modifier.ExceptionModifier
import com.fenvevo.observabilitylib.core.modifier.TraceModifier
import javax.inject.Inject

class RegisterModifier @Inject constructor(
    private val configProvider: ConfigProvider,
) : ExceptionModifier, EventModifier, TraceModifier {
    /**
     * The getter checks the flag on every read, so the next logged item follows the current
     * configuration.
     */
    override val parameters: Map<String, LogParameterValue>
        get() = if (configProvider.isRegisterApp) {
        mapOf(
            "sumup.register.serial" to LogParameterValue.StringLiteral(deviceSerial),
        )
    } else {
        // Apps that are not registers get no serial key at all, rather than an empty value.
        emptyMap()
    }
}

/** The register's hardware serial, as the system reports it. */
@Suppress("DEPRECATION")
private val deviceSerial: String
    get() = Build.SERIAL
