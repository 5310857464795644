/*
 * Attaches the app's version name and identifier to metrics by calling the no-argument baseInfo
 * extension on DeviceInformation.
 */
package com.fenvevo.base.analytics.observability.modifiers

import com.fenvevo.base.common.config.model.DeviceInformation
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.modifier.MetricModifier
import javax.inject.Inject

/**
 * [MetricModifier] implementation that adds base app information to a metric.
 */
internal class AppMetricModifier @Inject constructor(
    private val deviceInformation: dagger.Lazy<DeviceInformation>,
) : MetricModifier {

    /**
     * The work is deferred twice: DeviceInformation is resolved only on first read, and the
     * resulting map is then cached for this instance's lifetime.
     */
    override val parameters: Map<String, LogParameterValue> by lazy {
        deviceInformation.get().baseInfo()
    }
}
