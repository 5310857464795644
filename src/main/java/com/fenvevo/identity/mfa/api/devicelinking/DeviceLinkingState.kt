/*
 * Models whether devices are linked for MFA, with Unknown when the state could not be determined.
 */
package com.fenvevo.identity.mfa.api.devicelinking

sealed class DeviceLinkingState {

    data class HasLinkedDevice(
        val linkedDevices: List<LinkedDevice>,
    ) : DeviceLinkingState()

    data object NoLinkedDevice : DeviceLinkingState()

    data object Unknown : DeviceLinkingState()

    /**
     * True only for HasLinkedDevice with at least one entry flagged isCurrentDevice; an empty list
     * gives false.
     */
    fun DeviceLinkingState.isCurrentDeviceLinked(): Boolean = this is HasLinkedDevice && linkedDevices.any { it.isCurrentDevice }
}
