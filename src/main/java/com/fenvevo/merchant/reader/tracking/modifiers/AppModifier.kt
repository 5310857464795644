/*
 * Supplies events, exceptions and traces with base device parameters plus the host app build
 * version, as one map built on first read and then cached.
 */
package com.fenvevo.merchant.reader.tracking.modifiers

import com.fenvevo.base.analytics.observability.modifiers.baseInfo
import com.fenvevo.base.common.config.model.DeviceInformation
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.modifier.EventModifier
import com.fenvevo.observabilitylib.core.modifier.ExceptionModifier
import com.fenvevo.observabilitylib.core.modifier.TraceModifier
import dagger.Lazy
import javax.inject.Inject

class AppModifier @Inject constructor(
    private val deviceInformation: Lazy<DeviceInformation>,
) : EventModifier, ExceptionModifier, TraceModifier {

    override val parameters: Map<String, LogParameterValue> by lazy {
        // The build version goes in as an integer literal; map plus lets this entry replace any
        // same-named key from baseInfo().
        deviceInformation.get().baseInfo() + mapOf(
            "sumup.sdk.host_app.build_version" to LogParameterValue.IntLiteral(deviceInformation.get().appVersionCode),
        )
    }
}
