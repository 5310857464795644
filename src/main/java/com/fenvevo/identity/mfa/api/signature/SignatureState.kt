package com.fenvevo.identity.mfa.api.signature

import com.fenvevo.identity.mfa.api.tokenexchange.MFAException

/**
 * `SignatureState` defines the possible states, into which the signature process associated
 * with a given operation can be.
 *
 */
sealed class SignatureState {

    /**
     * The associated process is still running.
     */
    object InProgress : SignatureState()

    /**
     * The associated process has been concluded successfully and **T**wo-**F**actor **A**uthentication
     * was performed.
     */
    data class Succeeded(
        val token: String,
        val signature: String
    ) : SignatureState()

    /**
     * The associated process has been concluded successfully and **T**wo-**F**actor **A**uthentication
     * was delegated.
     */
    data class SucceededByDelegation(
        val token: String,
        val challengeId: String
    ) : SignatureState()

    /**
     * The associated process has failed.
     */
    data class Failed(val exception: MFAException) : SignatureState()
}
