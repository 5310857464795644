/*
 * Tags events, exceptions and traces with the current locale as a string, taken from
 * currentLocale() on first read.
 */
package com.fenvevo.merchant.reader.tracking.modifiers

import com.fenvevo.core.datetime.utils.LocaleUtils
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.modifier.EventModifier
import com.fenvevo.observabilitylib.core.modifier.ExceptionModifier
import com.fenvevo.observabilitylib.core.modifier.TraceModifier
import javax.inject.Inject

class LocaleModifier @Inject constructor(
    private val localeUtils: LocaleUtils,
) : EventModifier, ExceptionModifier, TraceModifier {

    /**
     * Cached by lazy, so a locale change after the first read is not reflected by this instance.
     */
    override val parameters: Map<String, LogParameterValue> by lazy {
        mapOf(
            "locale.id" to LogParameterValue.StringLiteral(localeUtils.currentLocale().toString()),
        )
    }
}
