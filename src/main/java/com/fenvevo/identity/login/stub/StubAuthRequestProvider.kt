package com.fenvevo.identity.login.stub

import com.fenvevo.identity.auth.api.sso.provider.AuthRequestProvider
import javax.inject.Inject

/** The SDK has no SSO session, so no SSO token is cached. */
class StubAuthRequestProvider @Inject constructor() : AuthRequestProvider {
    override fun getCachedToken(): String? = null
}
