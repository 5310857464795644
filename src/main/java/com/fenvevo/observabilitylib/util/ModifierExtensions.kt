/*
 * Merges every modifier's parameters into one map in list order, so a later modifier's value wins
 * on a duplicate key.
 */
package com.fenvevo.observabilitylib.util

import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.modifier.Modifier

fun List<Modifier>.toMap(): Map<String, LogParameterValue> = buildMap {
  this@toMap.forEach { putAll(it.parameters) }
}
