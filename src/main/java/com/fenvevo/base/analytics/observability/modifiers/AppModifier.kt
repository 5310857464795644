/*
 * Adds the app version name, identifier and numeric build version to events, exceptions and
 * traces. The map is built once from DeviceInformation, which is resolved on first access.
 */
package com.fenvevo.base.analytics.observability.modifiers

import com.fenvevo.base.common.config.model.DeviceInformation
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.modifier.EventModifier
import com.fenvevo.observabilitylib.core.modifier.ExceptionModifier
import com.fenvevo.observabilitylib.core.modifier.TraceModifier
import javax.inject.Inject

/**
 * [EventModifier], [ExceptionModifier] and [TraceModifier] implementation that adds base app information to a log, crash or trace.
 */
internal class AppModifier @Inject constructor(
    private val deviceInformation: dagger.Lazy<DeviceInformation>,
) : EventModifier, ExceptionModifier, TraceModifier {

    /**
     * Map plus appends the build-version entry to baseInfo's two entries; on a key clash the
     * right-hand value would win. Because the result is cached, later changes to DeviceInformation
     * are not picked up.
     */
    override val parameters: Map<String, LogParameterValue> by lazy {
        deviceInformation.get().baseInfo() +
                mapOf("sumup.app.build_version" to LogParameterValue.IntLiteral(deviceInformation.get().appVersionCode))
    }
}
