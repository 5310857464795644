package com.fenvevo.identity.login.stub

import com.fenvevo.identity.auth.api.contracts.AuthFeatureFlagsContract
import javax.inject.Inject

/** The SDK signs in without DPoP refresh tokens or impersonation. */
class StubAuthFeatureFlags @Inject constructor() : AuthFeatureFlagsContract {
    override fun useDPoPRefreshTokens() = false
    override fun useImpersonationSessions() = false
}
