package com.fenvevo.identity.login.stub

import com.fenvevo.identity.auth.api.token.provider.RefreshTokenProvider
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import javax.inject.Inject

/** The SDK never refreshes an SSO token, so nothing is emitted. */
class StubRefreshTokenProvider @Inject constructor() : RefreshTokenProvider {
    override fun observeTokenRefresh(): SharedFlow<String> = MutableSharedFlow()
}
