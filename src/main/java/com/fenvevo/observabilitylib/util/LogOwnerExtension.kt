/*
 * Turns a log owner's tribe, squad and chat into string-literal log parameters, each under its own
 * fixed key.
 */
package com.fenvevo.observabilitylib.util

import com.fenvevo.observabilitylib.core.LogOwner
import com.fenvevo.observabilitylib.core.LogParameterValue

fun LogOwner.toMap(): Map<String, LogParameterValue> = mapOf(
  "sumup.org.tribe" to LogParameterValue.StringLiteral(tribe),
  "sumup.org.squad" to LogParameterValue.StringLiteral(squad),
  "sumup.org.chat" to LogParameterValue.StringLiteral(chat),
)
