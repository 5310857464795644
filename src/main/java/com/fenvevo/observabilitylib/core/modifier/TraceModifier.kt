package com.fenvevo.observabilitylib.core.modifier

/**
 * A [Modifier] applied to trace records only.
 */
interface TraceModifier : Modifier
