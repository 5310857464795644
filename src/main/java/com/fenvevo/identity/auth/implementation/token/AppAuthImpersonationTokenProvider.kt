/*
 * Serves OAuth tokens either from the main session or from an impersonation session built by token
 * exchange. startImpersonation uses the main session's access token as the actor token in that
 * exchange. It wraps the resulting AuthState in its own AppAuthTokenProvider and sets the
 * impersonation flag in authStorage. getToken routes each call by useMainSession and that stored
 * flag. The flag is persisted in authStorage, but the impersonation provider is only a field. When
 * the flag is on and the field is null, callers get an impersonation-required event and error
 * instead of a token.
 */
package com.fenvevo.identity.auth.implementation.token

import com.fenvevo.android.logging.Log
import com.fenvevo.identity.auth.api.contracts.AuthLoggingContract
import com.fenvevo.identity.auth.api.contracts.InvalidTokenContract
import com.fenvevo.identity.auth.api.events.AuthImpersonationRequiredEvent
import com.fenvevo.identity.auth.api.sso.model.response.error.ImpersonationError
import com.fenvevo.identity.auth.api.sso.model.response.error.TokenError
import com.fenvevo.identity.auth.api.token.provider.ImpersonationTokenProvider
import com.fenvevo.identity.auth.api.token.provider.TokenProvider
import com.fenvevo.identity.auth.implementation.events.EventCoordinator
import com.fenvevo.identity.auth.implementation.helper.AuthErrorHelper
import com.fenvevo.core.system.concurrency.CoroutinesDispatcherProvider
import com.fenvevo.identity.auth.implementation.sso.data.AuthRepository
import com.fenvevo.identity.auth.implementation.sso.data.InMemoryAppAuthRepository
import com.fenvevo.identity.auth.implementation.sso.data.storage.AuthStorage
import com.fenvevo.identity.auth.implementation.sso.manager.TokenExchangeRequestProvider
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationService
import net.openid.appauth.TokenRequest
import net.openid.appauth.TokenResponse

private const val TAG = "AppAuthImpersonationTokenProvider"

/**
 * Supports impersonation among other things.
 */
internal class AppAuthImpersonationTokenProvider(
    private val authorizationService: AuthorizationService,
    private val authStorage: AuthStorage,
    private val mainSessionRepository: AuthRepository,
    private val identityObservabilityLogger: AuthLoggingContract,
    private val authErrorHelper: AuthErrorHelper,
    private val invalidTokenContract: InvalidTokenContract,
    private val authRequestProvider: TokenExchangeRequestProvider,
    private val eventCoordinator: EventCoordinator,
    private val coroutinesDispatcherProvider: CoroutinesDispatcherProvider
) : ImpersonationTokenProvider {

    /**
     * Set only after a successful startImpersonation and cleared by endImpersonation. It can be
     * null while authStorage still reports impersonation as active.
     */
    private var impersonationTokenProvider: TokenProvider? = null

    /**
     * Always backed by mainSessionRepository. It serves main-session tokens and supplies the actor
     * token for the exchange.
     */
    private val mainSessionTokenProvider = AppAuthTokenProvider(
        authorizationService = authorizationService,
        repository = mainSessionRepository,
        identityObservabilityLogger = identityObservabilityLogger,
        authErrorHelper = authErrorHelper,
        invalidTokenContract = invalidTokenContract,
        authRequestProvider = authRequestProvider,
        coroutinesDispatcherProvider = coroutinesDispatcherProvider
    )

    /**
     * Read from authStorage on each access, not derived from impersonationTokenProvider.
     */
    override val impersonationActive
        get() = authStorage.isImpersonationActive

    /**
     * When true, getToken returns main-session tokens even while impersonation is active.
     */
    override var useMainSession: Boolean = false

    @Suppress("TooGenericExceptionCaught")
    override suspend fun startImpersonation(subjectTokenType: String, subjectToken: String) {

        Log.d(TAG, "startImpersonation() called")

        val authState = mainSessionRepository.latestAuthState

        // Returns Nothing, so it can sit on the right side of the elvis checks below.
        fun throwNoActiveMainSessionError(): Nothing = throw ImpersonationError.NoActiveMainSessionError

        // The main session must have a token response with its originating request, plus an
        // authorization response. If any is missing, the call fails with NoActiveMainSessionError
        // before any network work.
        val lastTokenResponse = authState.lastTokenResponse ?: throwNoActiveMainSessionError()
        // The configuration and clientId of this earlier request are reused for the exchange
        // request.
        val latestRequest = lastTokenResponse.request ?: throwNoActiveMainSessionError()
        val mainSessionLastAuthorizationResponse = authState.lastAuthorizationResponse ?: throwNoActiveMainSessionError()
        // Only an unrecoverable main-session error is mapped to NoActiveMainSessionError. Any
        // other error from getValidToken propagates unchanged.
        val mainSessionToken = try {
            mainSessionTokenProvider.getValidToken()
        } catch (e: TokenError.UnrecoverableError) {
            throwNoActiveMainSessionError()
        }

        // Token-exchange grant. The subject token names who is impersonated, and the actor token
        // is the main session's access token.
        val tokenRequest = TokenRequest.Builder(
            latestRequest.configuration,
            latestRequest.clientId
        ).setGrantType("urn:ietf:params:oauth:grant-type:token-exchange")
            .setAdditionalParameters(
                mapOf(
                    "subject_token_type" to subjectTokenType,
                    "subject_token" to subjectToken,
                    "actor_token_type" to "urn:ietf:params:oauth:token-type:access_token",
                    "actor_token" to mainSessionToken
                )
            ).build()

        val impersonationTokenResponse = try {
            // Bridges AppAuth's callback API into this suspend function. The callback resumes the
            // continuation once.
            suspendCoroutine { cont: Continuation<TokenResponse> ->
                authorizationService.performTokenRequest(
                    tokenRequest,
                    object : AuthorizationService.TokenResponseCallback {
                        override fun onTokenRequestCompleted(
                            response: TokenResponse?,
                            exception: AuthorizationException?
                        ) {
                            // An exception takes precedence even if a response is also present. If
                            // neither is present, the call fails with IllegalStateException.
                            when {
                                exception != null -> { cont.resumeWithException(exception) }
                                response != null -> { cont.resume(response) }
                                else -> cont.resumeWithException(
                                    IllegalStateException("No token or error received from AppAuth")
                                )
                            }
                        }
                    }
                )
            }
        } catch (t: Throwable) {
            Log.e(TAG, "Getting impersonation token failed: $t")
            // Every failure inside the exchange, including the IllegalStateException above, is
            // converted into a token error by authErrorHelper before it is rethrown.
            throw authErrorHelper.getTokenErrorFromException(t)
        }

        Log.d(TAG, "Getting impersonation token succeeded")

        // Reuse the authorization response of the main session.
        val impersonationAuthState = AuthState(
            /* authResponse = */ mainSessionLastAuthorizationResponse,
            /* tokenResponse = */ impersonationTokenResponse,
            /* authException = */ null
        )

        // Each start builds a new repository seeded with the combined state. A second
        // startImpersonation therefore replaces the previous impersonation session rather than
        // extending it.
        val impersonationAuthStateProvider = InMemoryAppAuthRepository()
            .apply {
                persistAuthState(impersonationAuthState)
            }

        // The field is replaced only after the exchange succeeds. A failed start throws before
        // this point and leaves any earlier provider in place.
        impersonationTokenProvider = AppAuthTokenProvider(
            authorizationService = authorizationService,
            repository = impersonationAuthStateProvider,
            identityObservabilityLogger = identityObservabilityLogger,
            authErrorHelper = authErrorHelper,
            invalidTokenContract = invalidTokenContract,
            authRequestProvider = authRequestProvider,
            coroutinesDispatcherProvider = coroutinesDispatcherProvider
        )

        // The flag is set last, after the provider exists. A completed start never leaves the flag
        // on with a null provider.
        authStorage.setImpersonationStatus(true)

        Log.d(TAG, "Impersonation started successfully")
    }

    override fun getToken(callback: TokenProvider.TokenCallback) {
        // Example: useMainSession=false and impersonationActive=true routes to the impersonation
        // provider. useMainSession=true, or the flag being off, routes to the main session.
        if (useMainSession || !impersonationActive) {
            mainSessionTokenProvider.getToken(callback)
        } else {
            getImpersonationToken(callback)
        }
    }

    override fun endImpersonation() {

        Log.d(TAG, "Impersonation ended")

        // Only impersonation state is dropped here. The main session and its repository stay
        // untouched.
        authStorage.setImpersonationStatus(false)
        impersonationTokenProvider = null
    }

    private fun getImpersonationToken(callback: TokenProvider.TokenCallback) {
        // getToken returns Unit, so run executes only when the provider is null. This happens when
        // the stored flag is on but this instance never started impersonation.
        impersonationTokenProvider?.getToken(callback) ?: run {
            eventCoordinator.sendEvent(
                AuthImpersonationRequiredEvent(
                    cause = ImpersonationError.ImpersonationRequiredError
                )
            )
            // The event is sent first so listeners can react, and then the caller's callback
            // receives the same error.
            callback.onError(ImpersonationError.ImpersonationRequiredError)
        }
    }
}
