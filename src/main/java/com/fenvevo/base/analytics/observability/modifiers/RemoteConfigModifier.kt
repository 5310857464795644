/*
 * Tags events, exceptions and traces with the time of the last successful remote config fetch,
 * given in milliseconds as a long value.
 */
package com.fenvevo.base.analytics.observability.modifiers

import com.fenvevo.analyticskit.RemoteConfig
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.modifier.EventModifier
import com.fenvevo.observabilitylib.core.modifier.ExceptionModifier
import com.fenvevo.observabilitylib.core.modifier.TraceModifier
import javax.inject.Inject

class RemoteConfigModifier @Inject constructor(
    private val remoteConfig: RemoteConfig,
) : ExceptionModifier, EventModifier, TraceModifier {
    override val parameters: Map<String, LogParameterValue> get() {
        // This is read on each access to parameters, so the value follows the latest successful
        // fetch and not the one from when the modifier was built.
        val lastFetchTime = remoteConfig.lastSuccessfulFetchTimeMillis()
        return mapOf(
            "firebase.remote_config_last_fetch_time" to LogParameterValue.LongLiteral(lastFetchTime),
        )
    }
}
