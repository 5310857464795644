/*
 * Builds the device parameters attached to events, exceptions and traces. It starts from the
 * shared base device info, then adds device id, model, manufacturer, preferred ABI and OS version.
 * A terminal id is added only for the Adyen app. The map is assembled on first read and cached,
 * and DeviceInformation, fetched through a dagger Lazy, is not created until then.
 */
package com.fenvevo.base.analytics.observability.modifiers

import android.content.Context
import com.fenvevo.base.analytics.observability.observabilityStringValueOrEmpty
import com.fenvevo.base.common.config.model.DeviceInformation
import com.fenvevo.core.system.config.ConfigProvider
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.modifier.EventModifier
import com.fenvevo.observabilitylib.core.modifier.ExceptionModifier
import com.fenvevo.observabilitylib.core.modifier.TraceModifier
import dagger.Lazy
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * [EventModifier], [ExceptionModifier] and [TraceModifier] implementation that adds device information to a log, crash or trace.
 */
@Suppress("UseDataClass")
internal class DeviceModifier @Inject constructor(
    private val deviceInformation: Lazy<DeviceInformation>,
    @ApplicationContext private val context: Context,
    private val configProvider: ConfigProvider,
) : EventModifier, ExceptionModifier, TraceModifier {

    /**
     * Three maps are joined with plus from left to right, so a key in a later map would override
     * an earlier one. The base info already carries os.version.major, which is distinct from the
     * full os.version added here.
     */
    override val parameters: Map<String, LogParameterValue> by lazy {
        deviceInformation.get().baseInfo(context, configProvider) +
            mapOf(
                "device.id" to LogParameterValue.StringLiteral(deviceInformation.get().deviceId),
                "device.model.identifier" to LogParameterValue.StringLiteral(deviceInformation.get().deviceModel),
                "device.manufacturer" to LogParameterValue.StringLiteral(deviceInformation.get().deviceManufacturer),
                "device.supported_abis" to deviceInformation.get().preferredAbi.observabilityStringValueOrEmpty(),
                "os.version" to LogParameterValue.StringLiteral(deviceInformation.get().systemVersion),
            ) +
            adyenTerminalInfo()
    }

    /**
     * Yields a single sumup.terminal.id entry from the user-defined device name only when the
     * config marks the Adyen app and the name is not blank. For example, a name made only of
     * spaces gives an empty map.
     */
    private fun adyenTerminalInfo(): Map<String, LogParameterValue> =
        if (configProvider.isAdyenApp) {
            with(deviceInformation.get()) {
                userDefinedDeviceName
                    .takeIf { it.isNotBlank() }
                    ?.let {
                        mapOf("sumup.terminal.id" to LogParameterValue.StringLiteral(it))
                    }.orEmpty()
            }
        } else {
            emptyMap()
        }
}
