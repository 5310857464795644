/*
 * Suspending contract for exchanging a subject token, reporting Success or a Failure with a
 * message and optional cause.
 */
package com.fenvevo.identity.auth.api.token.exchanger

interface TokenExchanger {
    sealed interface Result {
        data object Success : Result

        data class Failure(
            val errorMessage: String = "Token exchange failed",
            val error: Throwable? = null,
        ) : Result
    }

    suspend operator fun invoke(subjectTokenType: String, subjectToken: String): Result
}
