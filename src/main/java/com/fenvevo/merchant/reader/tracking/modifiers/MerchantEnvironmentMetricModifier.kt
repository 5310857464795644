/*
 * Supplies metrics with the server environment and merchant country from the shared baseInfo
 * helper.
 */
package com.fenvevo.merchant.reader.tracking.modifiers

import com.fenvevo.core.system.environment.EnvironmentHandler
import com.fenvevo.core.tmp.bridge.user.UserDetailsProvider
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.modifier.MetricModifier
import dagger.Lazy
import javax.inject.Inject

class MerchantEnvironmentMetricModifier @Inject constructor(
    private val userDetailsProvider: Lazy<UserDetailsProvider>,
    private val environmentHandler: Lazy<EnvironmentHandler>,
) : MetricModifier {

    /**
     * A plain getter, not lazy: the map is rebuilt on every read, so the current environment and
     * country are always used.
     */
    override val parameters: Map<String, LogParameterValue>
        get() = baseInfo(environmentHandler.get(), userDetailsProvider.get())
}
