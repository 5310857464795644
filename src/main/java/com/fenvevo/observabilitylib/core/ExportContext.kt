/*
 * Carries a domain, owner and two modifier lists, each empty unless supplied.
 */
package com.fenvevo.observabilitylib.core

import com.fenvevo.observabilitylib.core.modifier.Modifier

data class ExportContext(
    val logDomain: LogDomain,
    val owner: LogOwner,
    val domainModifiers: List<Modifier> = emptyList(),
    val defaultModifiers: List<Modifier> = emptyList(),
)
