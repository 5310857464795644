/*
 * Builds the OpenTelemetry Resources that describe this app. One is for metrics, from the metric
 * modifiers; the other is general, from the app and device modifiers. Both also carry a fixed
 * repository attribute. Because Kotlin map addition keeps the right-hand value for a repeated key,
 * device values override app values and the static entry overrides both.
 */
package com.fenvevo.base.analytics.observability.exporters.otel

import com.fenvevo.base.analytics.observability.modifiers.AppMetricModifier
import com.fenvevo.base.analytics.observability.modifiers.AppModifier
import com.fenvevo.base.analytics.observability.modifiers.DeviceMetricModifier
import com.fenvevo.base.analytics.observability.modifiers.DeviceModifier
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.instrumentation.helpers.extensions.toOtelAttributes
import io.opentelemetry.api.common.Attributes
import io.opentelemetry.sdk.resources.Resource
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class OtelResourceConfig @Inject internal constructor(
    private val appModifier: AppModifier,
    private val deviceModifier: DeviceModifier,
    private val appMetricModifier: AppMetricModifier,
    private val deviceMetricModifier: DeviceMetricModifier,
) {
    /**
     * Added last in both builders, so this value wins over any modifier that supplies the same
     * key.
     */
    private val staticResourceAttributes: Map<String, LogParameterValue> = mapOf(
        "service.repo" to LogParameterValue.StringLiteral("Android-Merchant"),
    )

    /**
     * The metric and non-metric modifiers are kept separate, so each Resource holds only its own
     * set. A fresh Resource is created on each call from the modifiers' current parameters.
     */
    fun buildMetricResources(): Resource {
        val appAttributes = appMetricModifier.parameters +
            deviceMetricModifier.parameters +
            staticResourceAttributes

        return Resource.create(Attributes.builder().putAll(appAttributes.toOtelAttributes()).build())
    }

    fun buildResources(): Resource {
        val appAttributes = appModifier.parameters +
            deviceModifier.parameters +
            staticResourceAttributes

        return Resource.create(Attributes.builder().putAll(appAttributes.toOtelAttributes()).build())
    }
}
