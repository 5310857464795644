/*
 * Suspending use case that resolves the current DeviceLinkingState when invoked like a function.
 */
package com.fenvevo.identity.mfa.api.devicelinking

interface GetDeviceLinkingStateUseCase {
    suspend operator fun invoke(): DeviceLinkingState
}
