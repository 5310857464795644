/*
 * One linked device, where isCurrentDevice marks this device and dateLinked may be null.
 */
package com.fenvevo.identity.mfa.api.devicelinking

import java.time.ZonedDateTime

data class LinkedDevice(
    val methodId: String,
    val name: String,
    val isCurrentDevice: Boolean,
    val keyId: String,
    val dateLinked: ZonedDateTime?,
)
