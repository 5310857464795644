/*
 * Wraps the domain string so it cannot be mixed with plain strings.
 */
package com.fenvevo.observabilitylib.core

@JvmInline
value class LogDomain(val value: String)
