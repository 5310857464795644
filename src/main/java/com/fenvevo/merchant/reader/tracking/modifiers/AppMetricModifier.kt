/*
 * Supplies metrics with base device parameters, built from the injected device information.
 */
package com.fenvevo.merchant.reader.tracking.modifiers

import com.fenvevo.base.analytics.observability.modifiers.baseInfo
import com.fenvevo.base.common.config.model.DeviceInformation
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.modifier.MetricModifier
import dagger.Lazy
import javax.inject.Inject

class AppMetricModifier @Inject constructor(
    private val deviceInformation: Lazy<DeviceInformation>,
) : MetricModifier {

    /**
     * Computed once on first read and then cached; the device information is resolved only at that
     * point, not at construction.
     */
    override val parameters: Map<String, LogParameterValue> by lazy {
        deviceInformation.get().baseInfo()
    }
}
