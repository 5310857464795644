/*
 * Adds DPoP proofs as extra parameters on token requests: one proof for refresh requests, and one
 * made with a rotated key for the first authorization-code exchange. Both public methods call
 * getProof, which asks DPoPProvider for a POST proof for the token endpoint. getProof returns a
 * failed Result when DPoP is unavailable and throws a TokenError for other provider errors.
 * Callers log those errors and send the request with no extra parameters; only coroutine
 * cancellation escapes.
 */
package com.fenvevo.identity.auth.implementation.sso.dpop

import com.fenvevo.android.logging.Log
import com.fenvevo.identity.auth.api.contracts.AuthLoggingContract
import com.fenvevo.identity.auth.api.sso.model.response.error.TokenError
import com.fenvevo.identity.auth.implementation.sso.manager.TokenExchangeRequestProvider
import kotlin.coroutines.cancellation.CancellationException
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.TokenRequest

internal class DPoPTokenExchangeRequestProvider(
    private val dPoPProvider: DPoPProvider,
    private val authLoggingContract: AuthLoggingContract,
) : TokenExchangeRequestProvider {

    override suspend fun refreshRequestParams(authState: AuthState): Map<String, String> {
        // A proof is made only when a refresh would really happen, meaning a refresh token is
        // present and the token needs refreshing.
        if (wouldPerformRefresh(authState).not()) return emptyMap()

        return try {
            // With no enrolled key, no proof is attempted and the refresh goes ahead without DPoP.
            if (dPoPProvider.hasEnrolledKey().not()) return emptyMap()

            val getProofResult = getProof(
                tokenEndpoint = authState.authorizationServiceConfiguration?.tokenEndpoint.toString()
            )

            getProofResult.fold(
                onSuccess = { proof ->
                    mapOf(REFRESH_DPOP_PARAM to proof)
                },
                onFailure = { emptyMap() }
            )
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the general catch below cannot swallow it and the
            // coroutine still stops.
            throw e
        } catch (e: Exception) {
            logGetProofErrorIfNeeded(e)
            emptyMap()
        }
    }

    override suspend fun tokenExchangeRequest(authResponse: AuthorizationResponse): TokenRequest {
        val additionalParams = try {
            // Passing rotateKey = true requests a proof with a rotated key, and that proof is sent
            // under the set parameter rather than the refresh one.
            getProof(
                tokenEndpoint = authResponse.request.configuration.tokenEndpoint.toString(),
                rotateKey = true,
            ).getOrNull()?.let {
                mapOf(REFRESH_DPOP_SET_PARAM to it)
            } ?: emptyMap()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logGetProofErrorIfNeeded(e)
            emptyMap()
        }
        Log.d("createTokenExchangeRequest() parameters: $additionalParams")
        return authResponse.createTokenExchangeRequest(additionalParams)
    }

    private fun wouldPerformRefresh(authState: AuthState): Boolean =
        authState.refreshToken != null && authState.needsTokenRefresh

    /**
     * Unavailable becomes a failed Result, so callers can skip DPoP without logging. NetworkError
     * and NonceError throw TokenError.NetworkError, and any other error throws
     * TokenError.UnrecoverableError.
     */
    @Throws(TokenError::class)
    private suspend fun getProof(tokenEndpoint: String, rotateKey: Boolean = false): Result<String> {
        return runCatching {
            dPoPProvider.generateProof(
                httpMethod = "POST",
                httpURL = tokenEndpoint,
                rotateKey = rotateKey
            )
        }.fold(
            onSuccess = { proof ->
                Result.success(proof)
            },
            onFailure = { error ->
                when (error) {
                    is CancellationException -> throw error

                    is DPoPInternalError.Unavailable -> {
                        Log.d("DPoP is unavailable")
                        Result.failure(DPoPInternalError.Unavailable)
                    }

                    is DPoPInternalError.NetworkError,
                    DPoPInternalError.NonceError -> {
                        Log.d("DPoP network error: $error")
                        throw TokenError.NetworkError
                    }

                    else -> {
                        Log.d("Unrecoverable DPoP error: $error")
                        throw TokenError.UnrecoverableError
                    }
                }
            }
        )
    }

    private fun logGetProofErrorIfNeeded(error: Throwable) {
        // Network failures get only a debug line, while every other error, including
        // UnrecoverableError, goes to logUnexpectedError.
        if (error is TokenError.NetworkError) {
            Log.d("DPoP - Get proof failed with network error")
        } else {
            authLoggingContract.logUnexpectedError("getProof() failed", error)
        }
    }

    companion object {
        /**
         * These are the request parameter names: the first holds the refresh proof and the second
         * holds the proof from the initial exchange.
         */
        const val REFRESH_DPOP_PARAM = "refresh_token_dpop"
        const val REFRESH_DPOP_SET_PARAM = "refresh_token_dpop_set"
    }
}
