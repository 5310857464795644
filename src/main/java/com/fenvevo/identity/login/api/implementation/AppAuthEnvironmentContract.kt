/*
 * Supplies the auth server URL of the current environment to the identity SDK.
 */
package com.fenvevo.identity.login.api.implementation

import com.fenvevo.core.system.environment.EnvironmentHandler
import com.fenvevo.identity.auth.api.contracts.AuthEnvironmentContract
import javax.inject.Inject

/** The identity server of the environment the app currently runs against. */
class AppAuthEnvironmentContract @Inject constructor(
    private val environmentHandler: EnvironmentHandler,
) : AuthEnvironmentContract {
    /**
     * The value is built on every read, so a change of the current environment shows at once. The
     * suppression silences a deprecation warning raised inside the getter.
     */
    @Suppress("DEPRECATION")
    override val authEnvironment: AuthEnvironmentContract.AuthEnvironment
        get() = AuthEnvironmentContract.AuthEnvironment(environmentHandler.currentEnvironment.authUrl)
}
