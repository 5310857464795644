package com.fenvevo.observabilitylib.core.modifier

/**
 * A [Modifier] applied to event records only.
 */
interface EventModifier : Modifier
