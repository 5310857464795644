/*
 * ImpersonationTokenProvider for an SDK without impersonation: token requests fail through the
 * callback, and starting a session throws.
 */
package com.fenvevo.identity.login.stub

import com.fenvevo.identity.auth.api.sso.model.response.error.ImpersonationError
import com.fenvevo.identity.auth.api.sso.model.response.error.TokenError
import com.fenvevo.identity.auth.api.token.provider.ImpersonationTokenProvider
import com.fenvevo.identity.auth.api.token.provider.TokenProvider
import javax.inject.Inject

/** The SDK has no impersonation sessions: none is active, none starts and none yields a token. */
class StubImpersonationTokenProvider @Inject constructor() : ImpersonationTokenProvider {
    override val impersonationActive = false
    override var useMainSession = false
    /**
     * onError runs synchronously, before getToken returns, and onSuccess is never called.
     */
    override fun getToken(callback: TokenProvider.TokenCallback) = callback.onError(TokenError.GenericError)
    /**
     * Throws on every call, so callers must be ready to catch ImpersonationError.
     */
    override suspend fun startImpersonation(subjectTokenType: String, subjectToken: String) =
        throw ImpersonationError.UnavailableOperationError
    override fun endImpersonation() = Unit
}
