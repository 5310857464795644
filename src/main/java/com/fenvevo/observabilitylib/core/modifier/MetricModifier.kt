package com.fenvevo.observabilitylib.core.modifier

/**
 * A [Modifier] applied to metric records only.
 */
interface MetricModifier : Modifier
