/*
 * Adds server environment, merchant country, merchant code and business category code to
 * exceptions, events and traces. Unlike the device modifiers, it builds the map on every read, so
 * the parameters follow the current merchant and environment rather than a cached snapshot.
 */
package com.fenvevo.base.analytics.observability.modifiers

import com.fenvevo.base.analytics.observability.observabilityStringValueOrEmpty
import com.fenvevo.core.system.environment.EnvironmentHandler
import com.fenvevo.core.tmp.bridge.user.UserDetailsProvider
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.modifier.EventModifier
import com.fenvevo.observabilitylib.core.modifier.ExceptionModifier
import com.fenvevo.observabilitylib.core.modifier.TraceModifier
import dagger.Lazy
import javax.inject.Inject

/**
 * [EventModifier], [ExceptionModifier] and [TraceModifier] implementation that adds merchant and environment information to a log, crash or trace.
 */
internal class MerchantEnvironmentModifier @Inject constructor(
    private val userDetailsProvider: Lazy<UserDetailsProvider>,
    private val environmentHandler: Lazy<EnvironmentHandler>,
) : ExceptionModifier, EventModifier, TraceModifier {
    /**
     * The two shared entries come first and the merchant code and category are appended. Both keys
     * are always present, carrying whatever observabilityStringValueOrEmpty yields for the
     * provider's value.
     */
    override val parameters: Map<String, LogParameterValue>
        get() = baseInfo(environmentHandler = environmentHandler.get(), userDetailsProvider = userDetailsProvider.get()) +
            mapOf(
                "sumup.merchant.code" to userDetailsProvider.get().merchantCode.observabilityStringValueOrEmpty(),
                "sumup.merchant.mcc" to userDetailsProvider.get().businessCategoryCode.observabilityStringValueOrEmpty(),
            )
}
