/*
 * Extension helpers that turn DeviceInformation into observability parameter maps. One overload
 * adds OS type, device kind and major OS version; the other adds app version and identifier.
 */
package com.fenvevo.base.analytics.observability.modifiers

import android.content.Context
import com.fenvevo.base.analytics.observability.observabilityStringValueOrEmpty
import com.fenvevo.base.common.config.model.DeviceInformation
import com.fenvevo.core.system.config.ConfigProvider
import com.fenvevo.designbase.R
import com.fenvevo.observabilitylib.core.LogParameterValue

internal fun DeviceInformation.baseInfo(
    context: Context,
    configProvider: ConfigProvider,
): Map<String, LogParameterValue> {
    // The first matching branch wins, so register_plus is checked before register, and a device
    // flagged as both reports register_plus. The tablet resource is consulted only when no app
    // flag is set.
    val deviceKind = when {
        configProvider.isRegisterPlus -> "register_plus"
        configProvider.isRegisterApp -> "register"
        configProvider.isTerminalApp -> "terminal"
        configProvider.isAdyenApp -> "adyen"
        context.resources.getBoolean(R.bool.isTablet) -> "tablet"
        else -> "phone"
    }
    // The major version is the text before the first dot; for example, 14.1 gives 14. Split always
    // yields at least one element, so a version with no dot is used whole.
    return mapOf(
        "os.type" to LogParameterValue.StringLiteral(systemName.lowercase()),
        "sumup.device.kind" to LogParameterValue.StringLiteral(deviceKind),
        "os.version.major" to systemVersion.split(".").firstOrNull().observabilityStringValueOrEmpty(),
    )
}

/**
 * The app's version and identifier.
 */
internal fun DeviceInformation.baseInfo(): Map<String, LogParameterValue> = mapOf(
    "sumup.app.version" to LogParameterValue.StringLiteral(appVersionName),
    "sumup.app.identifier" to LogParameterValue.StringLiteral(bundleIdentifier),
)
