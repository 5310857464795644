/*
 * Chooses which token source answers each TokenProvider request. With the identity auth login
 * toggle off, the legacy provider serves the token. With it on, an active impersonation session
 * goes to the impersonation provider, and otherwise the app auth provider is used. The toggle and
 * the impersonation flag are read again on every call, so a change takes effect on the next
 * request.
 */
package com.fenvevo.identity.login.tokenprovider

import com.fenvevo.identity.auth.api.sso.model.response.error.TokenError
import com.fenvevo.identity.auth.api.token.provider.ImpersonationTokenProvider
import com.fenvevo.identity.auth.api.token.provider.TokenProvider
import com.fenvevo.identity.login.helpers.IdentityAuthLoginToggle
import com.fenvevo.staff.api.LockAppManager
import dagger.Lazy
import java.util.Optional
import javax.inject.Inject

internal class TokenProviderStrategy @Inject constructor(
    private val identityAuthLoginToggle: IdentityAuthLoginToggle,
    private val appAuthTokenProvider: TokenProvider,
    private val impersonationTokenProvider: ImpersonationTokenProvider,
    private val legacyTokenProvider: LegacyTokenProvider,
    private val lockAppManager: Lazy<Optional<LockAppManager>>,
) : TokenProvider {

    override fun getToken(callback: TokenProvider.TokenCallback) {
        if (identityAuthLoginToggle.isEnabled()) {
            if (impersonationTokenProvider.impersonationActive) {
                impersonationTokenProvider.getToken(object : TokenProvider.TokenCallback {
                    // On impersonation failure, the lock screen is launched, if a LockAppManager
                    // is bound, and the caller's callback gets the error.
                    override fun onError(tokenError: TokenError?) {
                        // lockAppManager is Lazy, so the Optional is only resolved once an
                        // impersonation request fails.
                        val manager = lockAppManager.get()
                        manager.orElse(null)?.launchLockScreen()
                        callback.onError(tokenError)
                    }

                    override fun onSuccess(accessToken: String) {
                        // Success hands the impersonation token to the caller unchanged.
                        callback.onSuccess(accessToken)
                    }
                },)
            } else {
                // Without impersonation, the app auth provider answers the caller's callback
                // directly.
                appAuthTokenProvider.getToken(callback)
            }
        } else {
            legacyTokenProvider.getToken(callback)
        }
    }
}
