/*
 * Holds one flag decision: enabled state, variation and flag keys, a rule key that may be null,
 * and variables as a JSON string.
 */
package com.fenvevo.optimizely

public data class OptimizelyDecision(
  public val enabled: Boolean,
  public val variationKey: String,
  public val ruleKey: String?,
  public val flagKey: String,
  public val variablesJsonStr: String,
)
