/*
 * Adapts AppAuth's callback-style discovery fetch to a suspended coroutine. The held continuation
 * is resumed either with the configuration or with a login-flow error built by the client's error
 * helper, and that failure is also logged.
 */
package com.fenvevo.identity.auth.implementation.sso.data.network

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationServiceConfiguration

internal class FetchConfigurationCallback(
    private val continuation: Continuation<AuthorizationServiceConfiguration>,
    private val configurationClient: ConfigurationClient,
) : AuthorizationServiceConfiguration.RetrieveConfigurationCallback {
    override fun onFetchConfigurationCompleted(
        configuration: AuthorizationServiceConfiguration?,
        ex: AuthorizationException?,
    ) {
        // A configuration is used even when ex is also non-null.
        if (configuration != null) {
            continuation.resume(configuration)
        } else {
            continuation.resumeWithException(
                configurationClient.authErrorHelper.getLoginFlowErrorFromException(ex),
            )
            // Runs after resuming; a null ex is logged with a fixed message and a new Exception.
            configurationClient.identityObservabilityLogger.logUnexpectedError(
                ex?.message ?: "Get Discovery Config failed",
                ex ?: Exception("Get Discovery Config failed for unknown reason"),
            )
        }
    }
}
