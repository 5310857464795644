/*
 * Fixes the SDK's login toggles. Auth login is always reported as disabled, and immediate login is
 * allowed once stored credentials exist.
 */
package com.fenvevo.reader.sdk.contracts.identity.login

import com.fenvevo.affiliate.AffiliateDetailsProvider
import com.fenvevo.identity.login.IdentityAuthLoginToggleContract
import com.fenvevo.identity.login.preferences.IdentityPreferencesManager
import javax.inject.Inject

class SdkIdentityAuthLoginToggleContract @Inject constructor(
    private val affiliateDetailsProvider: AffiliateDetailsProvider,
    private val identityPreferencesManager: IdentityPreferencesManager,
) : IdentityAuthLoginToggleContract {
    override fun isAuthLoginEnabled(): Boolean = false

    @Suppress("detekt:LongCondition")
    override fun canLogInImmediately(): Boolean {
        // An affiliate access token alone is enough; otherwise both email and hashed password are
        // needed, so an email with a null password gives false.
        return affiliateDetailsProvider.getAccessToken() != null ||
            (
            identityPreferencesManager.getEmailAddress() != null &&
                identityPreferencesManager.getHashedPassword() != null
            )
    }
}
