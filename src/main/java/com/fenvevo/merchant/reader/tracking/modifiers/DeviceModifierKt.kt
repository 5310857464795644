/*
 * Builds the shared OS and device-kind parameters that DeviceModifier merges into its map.
 */
@file:JvmName("DeviceModifierKt")

package com.fenvevo.merchant.reader.tracking.modifiers

import android.content.Context
import com.fenvevo.base.analytics.observability.observabilityStringValueOrEmpty
import com.fenvevo.base.common.config.model.DeviceInformation
import com.fenvevo.designbase.R
import com.fenvevo.observabilitylib.core.LogParameterValue

internal fun DeviceInformation.baseInfo(context: Context): Map<String, LogParameterValue> {
    val os = "os.type" to LogParameterValue.StringLiteral(systemName.lowercase())
    // Reads the isTablet boolean resource through the given context, so the value follows the
    // resource qualifiers of that context's configuration.
    val sumUpDevice = "sumup.device.kind" to LogParameterValue.StringLiteral(
        if (context.resources.getBoolean(R.bool.isTablet)) {
            "tablet"
        } else {
            "phone"
        },
    )
    // Keeps only the part before the first dot: for example, "13.1.2" gives "13" and "14" stays
    // "14".
    val version = "os.version.major" to systemVersion.split(".").firstOrNull().observabilityStringValueOrEmpty()
    return mapOf(os, sumUpDevice, version)
}
