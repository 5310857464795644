/*
 * Performs an OAuth token exchange. The caller's subject token is paired with a currently valid
 * access token from the token provider, which acts as the actor token. These are sent as a
 * token-exchange grant built from the configuration and client id of the last stored token
 * request. The stored AuthState must hold both a last token request and a last authorization
 * response, or the call fails with NoActiveSession before any network request. On success, a new
 * AuthState joining the old authorization response with the new token response is persisted; every
 * failure is returned as a Failure rather than thrown.
 */
package com.fenvevo.identity.auth.implementation.token.exchanger

import com.fenvevo.android.logging.Log
import com.fenvevo.identity.auth.api.sso.model.response.error.TokenError
import com.fenvevo.identity.auth.api.sso.model.response.error.TokenExchangeError
import com.fenvevo.identity.auth.api.token.exchanger.TokenExchanger
import com.fenvevo.identity.auth.implementation.helper.AuthErrorHelper
import com.fenvevo.identity.auth.implementation.sso.data.AuthRepository
import com.fenvevo.identity.auth.implementation.token.AppAuthTokenProvider
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.TokenRequest
import net.openid.appauth.TokenResponse
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

private const val TAG = "TokenExchangerImpl"
/**
 * Sent as the grant type so the server treats the request as a token exchange instead of a code or
 * refresh grant.
 */
private const val GRANT_TYPE_TOKEN_EXCHANGE = "urn:ietf:params:oauth:grant-type:token-exchange"

internal class TokenExchangerImpl(
    private val authRepository: AuthRepository,
    private val authorizationService: AuthorizationService,
    private val tokenProvider: AppAuthTokenProvider,
    private val authErrorHelper: AuthErrorHelper,
) : TokenExchanger {

    override suspend operator fun invoke(
        subjectTokenType: String,
        subjectToken: String,
    ): TokenExchanger.Result {
        Log.d(TAG, "Start exchanging token with subject_token_type: $subjectTokenType")
        val authState = authRepository.latestAuthState
        // Its configuration and client id are reused below, so the exchange goes to the same token
        // endpoint and client as the last token request.
        val latestTokenRequest = authState.lastTokenResponse?.request
        if (latestTokenRequest == null) {
            val message = "No latest token request found in AuthState!"
            Log.e(TAG, message)
            return TokenExchanger.Result.Failure(
                errorMessage = message,
                error = TokenExchangeError.NoActiveSession,
            )
        }
        // Needed later to build the replacement AuthState; without it the persisted state would
        // have no authorization response.
        val lastAuthorizationResponse: AuthorizationResponse? = authState.lastAuthorizationResponse
        if (lastAuthorizationResponse == null) {
            val message = "No last authorization response found in AuthState!"
            Log.e(TAG, message)
            return TokenExchanger.Result.Failure(
                errorMessage = message,
                error = TokenExchangeError.NoActiveSession,
            )
        }
        // getValidToken may throw, so its failure ends the exchange early with a mapped error
        // instead of propagating.
        val actorToken = runCatching {
            tokenProvider.getValidToken()
        }.getOrElse {
            // An unrecoverable token error means there is no usable session, so it is reported as
            // NoActiveSession; any other throwable is passed through unchanged as the error.
            val exchangeError = when (it) {
                is TokenError.UnrecoverableError -> TokenExchangeError.NoActiveSession
                else -> it
            }
            val message = "Failed to obtain actor token for token exchange: $it"
            Log.e(TAG, message)
            return TokenExchanger.Result.Failure(
                errorMessage = message,
                error = exchangeError,
            )
        }

        val request = TokenRequest.Builder(
            latestTokenRequest.configuration,
            latestTokenRequest.clientId,
        )
            .setGrantType(GRANT_TYPE_TOKEN_EXCHANGE)
            .setAdditionalParameters(
                mapOf(
                    "subject_token_type" to subjectTokenType,
                    "subject_token" to subjectToken,
                    "actor_token_type" to "urn:ietf:params:oauth:token-type:access_token",
                    "actor_token" to actorToken,
                ),
            )
            .build()

        val tokenResult = runCatching {
            // Bridges AppAuth's callback into this suspend function. An exception takes precedence
            // over a response, and if both are null an IllegalStateException is raised, so the
            // continuation is resumed on every path.
            suspendCoroutine<TokenResponse> { continuation ->
                authorizationService.performTokenRequest(
                    request,
                    object : AuthorizationService.TokenResponseCallback {
                        override fun onTokenRequestCompleted(
                            response: TokenResponse?,
                            exception: AuthorizationException?,
                        ) {
                            when {
                                exception != null -> continuation.resumeWithException(exception)
                                response != null -> continuation.resume(response)
                                else -> continuation.resumeWithException(
                                    IllegalStateException(
                                        "No token or error received from AppAuth",
                                    ),
                                )
                            }
                        }
                    },
                )
            }
        }

        return if (tokenResult.isSuccess) {
            val newTokenResponse = tokenResult.getOrThrow()
            Log.d(TAG, "Token exchange succeeded")
            // Built from the kept authorization response and the new token response, with no
            // authorization exception, so later reads of latestAuthState see the exchanged tokens.
            val newAuthState = AuthState(
                lastAuthorizationResponse,
                newTokenResponse,
                null, // AuthorizationException (null on success)
            )
            authRepository.persistAuthState(newAuthState)
            TokenExchanger.Result.Success
        } else {
            // The non-null assertion holds because a failed Result always carries its exception.
            val error = tokenResult.exceptionOrNull()!!
            val message = "Token exchange failed: $error"
            Log.e(TAG, message)
            // The helper turns the caught exception, such as an AuthorizationException from
            // AppAuth, into the error type reported to the caller.
            val tokenError = authErrorHelper.getTokenErrorFromException(error)
            TokenExchanger.Result.Failure(
                errorMessage = message,
                error = tokenError,
            )
        }
    }
}
