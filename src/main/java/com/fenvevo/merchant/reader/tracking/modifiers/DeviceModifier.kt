/*
 * Tags events, exceptions and traces with device and OS details. The same-package
 * baseInfo(context) supplies OS type, device kind and major OS version, and this class adds id,
 * model, manufacturer, ABI and full OS version. The map is built once on first read and then
 * cached, so later changes to the device information are not seen.
 */
package com.fenvevo.merchant.reader.tracking.modifiers

import android.content.Context
import com.fenvevo.base.analytics.observability.observabilityStringValueOrEmpty
import com.fenvevo.base.common.config.model.DeviceInformation
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.modifier.EventModifier
import com.fenvevo.observabilitylib.core.modifier.ExceptionModifier
import com.fenvevo.observabilitylib.core.modifier.TraceModifier
import dagger.Lazy
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class DeviceModifier @Inject constructor(
    private val deviceInformation: Lazy<DeviceInformation>,
    @ApplicationContext private val context: Context,
) : EventModifier, ExceptionModifier, TraceModifier {

    override val parameters: Map<String, LogParameterValue> by lazy {
        // The preferred ABI is stored under the supported_abis key. Unlike the other fields, it
        // goes through observabilityStringValueOrEmpty instead of a direct string literal.
        deviceInformation.get().baseInfo(context) + mapOf(
            "device.id" to LogParameterValue.StringLiteral(deviceInformation.get().deviceId),
            "device.model.identifier" to LogParameterValue.StringLiteral(deviceInformation.get().deviceModel),
            "device.manufacturer" to LogParameterValue.StringLiteral(deviceInformation.get().deviceManufacturer),
            "device.supported_abis" to deviceInformation.get().preferredAbi.observabilityStringValueOrEmpty(),
            "os.version" to LogParameterValue.StringLiteral(deviceInformation.get().systemVersion),
        )
    }
}
