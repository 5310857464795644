/*
 * Loads an identity server's OpenID discovery document into AppAuth's
 * AuthorizationServiceConfiguration, turning AppAuth's callback API into a suspend call.
 */
package com.fenvevo.identity.auth.implementation.sso.data.network

import android.net.Uri
import com.fenvevo.identity.auth.api.contracts.AuthLoggingContract
import com.fenvevo.identity.auth.implementation.helper.AuthErrorHelper
import kotlin.coroutines.suspendCoroutine
import net.openid.appauth.AuthorizationServiceConfiguration

/** Fetches the identity server's discovery configuration. */
internal class ConfigurationClient(
    val authErrorHelper: AuthErrorHelper,
    val identityObservabilityLogger: AuthLoggingContract,
) {
    suspend fun fetchConfiguration(url: String): AuthorizationServiceConfiguration = suspendCoroutine {
        // fetchFromIssuer appends /.well-known/openid-configuration to the issuer URL. The caller
        // stays suspended until FetchConfigurationCallback, which is given the continuation and
        // this client, resumes it.
        AuthorizationServiceConfiguration.fetchFromIssuer(Uri.parse(url), FetchConfigurationCallback(it, this))
    }
}
