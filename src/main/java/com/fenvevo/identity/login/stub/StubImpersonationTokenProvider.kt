package com.fenvevo.identity.login.stub

import com.fenvevo.identity.auth.api.sso.model.response.error.TokenError
import com.fenvevo.identity.auth.api.token.provider.ImpersonationTokenProvider
import com.fenvevo.identity.auth.api.token.provider.TokenProvider
import javax.inject.Inject

/** The SDK has no impersonation sessions: none is active and none yields a token. */
class StubImpersonationTokenProvider @Inject constructor() : ImpersonationTokenProvider {
    override val impersonationActive = false
    override fun getToken(callback: TokenProvider.TokenCallback) = callback.onError(TokenError.GenericError)
}
