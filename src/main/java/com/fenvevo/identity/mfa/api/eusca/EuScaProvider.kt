package com.fenvevo.identity.mfa.api.eusca

/**
 * An API for EU SCA (Strong Customer Authentication), according to the requirements of the
 * European Union.
 */
interface EuScaProvider {

    /**
     * Returns the state of the EU SCA feature: whether it's enabled or not. EU SCA feature which we
     * should use - in-house SCA or Card Issuer delivered represents in that [Boolean] flag.
     *
     * @return true if in-house SCA should be used for payments.
     */
    fun isEnabled(): Boolean

    /**
     * Returns the state of the feature: Biometrics for EU SCA is enabled or not.
     *
     * @return true if Biometrics feature is enabled.
     */
    fun areBiometricsEnabled(): Boolean

    /**
     * Generate and encrypt locally an MFA code.
     */
    suspend fun generateMfaCode(): String

    /**
     * Disables the EU SCA feature in the SDK.
     */
    suspend fun disableEuSca()

    /**
     * Hash locally a password input
     *
     * @return a hashed password
     */
    fun hashPassword(password: String): String
}
