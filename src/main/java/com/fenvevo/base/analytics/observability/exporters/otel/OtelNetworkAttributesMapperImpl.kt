/*
 * Merges the parameters of every injected modifier into a single OpenTelemetry attribute set. Keys
 * on the exclusion list are removed before each map is converted, so process and OS details never
 * reach the network attributes.
 */
package com.fenvevo.base.analytics.observability.exporters.otel

import com.fenvevo.observabilitylib.core.modifier.Modifier
import com.fenvevo.observabilitylib.instrumentation.helpers.extensions.toOtelAttributes
import io.opentelemetry.api.common.Attributes
import javax.inject.Inject

private val excludedAttributesDefaults = listOf(
    "process.pid",
    "os.description",
)

class OtelNetworkAttributesMapperImpl @Inject constructor(
    private val modifiers: Set<@JvmSuppressWildcards Modifier>,
) : OtelNetworkAttributesMapper {

    private val excludedAttributes by lazy { excludedAttributesDefaults }

    override fun fromModifiersToAttributes(): Attributes {
        return Attributes
            .builder()
            .run {
                // Each modifier is filtered and converted on its own, then appended to the same
                // builder. The order follows the iteration order of the injected set.
                modifiers.forEach { modifier ->
                    putAll(
                        modifier.parameters
                            .filterKeys { key -> !excludedAttributes.contains(key) }
                            .toOtelAttributes(),
                    )
                }
                build()
            }
    }
}
