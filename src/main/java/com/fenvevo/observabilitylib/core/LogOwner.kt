/*
 * Names an owner by tribe, squad and chat; equality compares all three.
 */
package com.fenvevo.observabilitylib.core

data class LogOwner(
    val tribe: String,
    val squad: String,
    val chat: String,
)
