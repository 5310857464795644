package com.fenvevo.identity.auth.api.contracts

/** Which token features the auth module uses. */
interface AuthFeatureFlagsContract {
    fun useDPoPRefreshTokens(): Boolean
    fun useImpersonationSessions(): Boolean
}
