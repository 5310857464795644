/*
 * Adds the current locale to events, exceptions and traces.
 */
package com.fenvevo.base.analytics.observability.modifiers

import com.fenvevo.core.datetime.utils.LocaleUtils
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.modifier.EventModifier
import com.fenvevo.observabilitylib.core.modifier.ExceptionModifier
import com.fenvevo.observabilitylib.core.modifier.TraceModifier
import javax.inject.Inject

/**
 * [EventModifier], [ExceptionModifier] and [TraceModifier] implementation that adds locale information to a log, crash or trace.
 */
internal class LocaleModifier @Inject constructor(
    private val localeUtils: LocaleUtils,
) : EventModifier, ExceptionModifier, TraceModifier {

    /**
     * A plain getter rather than lazy, so the locale is read on every access and a locale change
     * shows up in later records. The value is the toString of whatever currentLocale returns.
     */
    override val parameters: Map<String, LogParameterValue>
        get() = mapOf("locale.id" to LogParameterValue.StringLiteral(localeUtils.currentLocale().toString()))
}
