/*
 * Attaches device kind, operating-system type and major OS version to metrics by delegating to the
 * context-and-config overload of baseInfo.
 */
package com.fenvevo.base.analytics.observability.modifiers

import android.content.Context
import com.fenvevo.base.common.config.model.DeviceInformation
import com.fenvevo.core.system.config.ConfigProvider
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.modifier.MetricModifier
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * [MetricModifier] implementation that adds device information to a metric.
 */
@Suppress("UseDataClass")
internal class DeviceMetricModifier @Inject constructor(
    private val deviceInformation: dagger.Lazy<DeviceInformation>,
    @ApplicationContext private val context: Context,
    private val configProvider: ConfigProvider,
) : MetricModifier {

    /**
     * Computed once and cached, so the device kind reflects the config flags and tablet resource
     * as they were at first read; later config changes are not seen.
     */
    override val parameters: Map<String, LogParameterValue> by lazy {
        deviceInformation.get().baseInfo(context, configProvider)
    }
}
