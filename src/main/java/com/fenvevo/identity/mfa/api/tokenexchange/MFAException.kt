/*
 * Defines a closed set of MFA failures as one sealed exception hierarchy, so a `when` over
 * MFAException can be exhaustive. Fixed failures are singleton data objects with constant
 * messages, while variable ones are data classes that carry a caller-supplied message.
 */
package com.fenvevo.identity.mfa.api.tokenexchange

import java.io.IOException

/**
 * Extends IOException, so any handler that catches IOException also catches every MFA failure. The
 * message is both overridden and passed to the superclass constructor.
 */
sealed class MFAException(override val message: String) : IOException(message) {
    data object UserExitTheFlow : MFAException("User clicked back")

    data object UserResetDeviceLinking : MFAException("User reset device linking")

    /**
     * Two instances of these data classes are equal when their messages match, while each data
     * object is a single instance.
     */
    data class FailedToAttemptAuthChallenge(
        override val message: String,
    ) : MFAException(message)

    data object CallerActivityIsNotActive : MFAException("Caller activity is not active")
    data object CallerActivityIsNotInitialized : MFAException("Caller activity is not initialized")

    data class FailedToRegisterAuthMethod(
        override val message: String,
    ) : MFAException(message)

    data class FailedToRegisterAuthChallenge(
        override val message: String,
    ) : MFAException(message)

    data class FailedToSolveAuthChallenge(
        override val message: String,
    ) : MFAException(message)

    data class JWTException(override val message: String) : MFAException(message)

    data object FailedToGetPublicKey :
        MFAException("Failed to get public key")

    data object NoActiveAuthMethodsForActionException :
        MFAException("None of the allowed auth methods is active")

    data object FailedToRefreshAuthToken : MFAException("Failed to force refresh the auth token")

    data class UnexpectedMfaStateException(override val message: String) : MFAException(message)

    data class FailedToLoadAuthMethods(override val message: String) : MFAException(message)
}
