/*
 * Pairs displayed localized text with an optional test id that defaults to null.
 */
package com.fenvevo.designlib.circuitui.models

data class SumUpIdentifiableText(
    val localized: String,
    val testId: String? = null,
)
