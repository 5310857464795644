package com.fenvevo.observabilitylib.core.modifier

/**
 * A [Modifier] applied to exception records only.
 */
interface ExceptionModifier : Modifier
