/*
 * Attaches the server environment and merchant country to metrics through the shared top-level
 * baseInfo function.
 */
package com.fenvevo.base.analytics.observability.modifiers

import com.fenvevo.core.system.environment.EnvironmentHandler
import com.fenvevo.core.tmp.bridge.user.UserDetailsProvider
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.modifier.MetricModifier
import javax.inject.Inject

/**
 * [MetricModifier] implementation that adds merchant and environment information to a metric.
 */
internal class MerchantEnvironmentMetricModifier @Inject constructor(
    private val userDetailsProvider: dagger.Lazy<UserDetailsProvider>,
    private val environmentHandler: dagger.Lazy<EnvironmentHandler>,
) : MetricModifier {

    /**
     * Recomputed on every read with no caching, so a change of environment or logged-in merchant
     * is reflected in the next metric. The dagger Lazy wrappers only defer creating the providers.
     */
    override val parameters: Map<String, LogParameterValue>
        get() = baseInfo(environmentHandler = environmentHandler.get(), userDetailsProvider = userDetailsProvider.get())
}
