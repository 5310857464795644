/*
 * Converts a parameter map into OpenTelemetry attributes, choosing each attribute key type from
 * the value's literal kind and widening narrower numbers to the types attributes support.
 */
package com.fenvevo.observabilitylib.instrumentation.helpers.extensions

import com.fenvevo.observabilitylib.core.LogParameterValue
import io.opentelemetry.api.common.AttributeKey
import io.opentelemetry.api.common.Attributes

fun Map<String, LogParameterValue>.toOtelAttributes(): Attributes {
    val builder = Attributes.builder()

    forEach { (key, value) ->
        when (value) {
            is LogParameterValue.StringLiteral -> {
                builder.put(AttributeKey.stringKey(key), value.value)
            }

            is LogParameterValue.BooleanLiteral -> {
                builder.put(AttributeKey.booleanKey(key), value.value)
            }

            is LogParameterValue.DoubleLiteral -> {
                builder.put(AttributeKey.doubleKey(key), value.value)
            }

            is LogParameterValue.FloatLiteral -> {
                // Float is widened to double because attributes have only a double kind for
                // fractional numbers.
                builder.put(AttributeKey.doubleKey(key), value.value.toDouble())
            }

            is LogParameterValue.IntLiteral -> {
                // Int is widened to long, the only integer attribute type, so 42 becomes 42L.
                builder.put(AttributeKey.longKey(key), value.value.toLong())
            }

            is LogParameterValue.LongLiteral -> {
                builder.put(AttributeKey.longKey(key), value.value)
            }

            is LogParameterValue.Empty -> {
                // Empty values are still written, as a string attribute holding their rawValue, so
                // the key stays present.
                builder.put(AttributeKey.stringKey(key), value.rawValue)
            }

            // Other value kinds are not exported as attributes
            else -> Unit
        }
    }

    return builder.build()
}
