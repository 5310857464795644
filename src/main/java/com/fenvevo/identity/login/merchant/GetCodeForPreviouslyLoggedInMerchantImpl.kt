/*
 * Implements the merchant API's read of the previously logged-in merchant code by forwarding to
 * IdentityPreferencesManager; a null from the manager is returned unchanged.
 */
package com.fenvevo.identity.login.merchant

import com.fenvevo.identity.login.preferences.IdentityPreferencesManager
import com.fenvevo.merchant.api.GetCodeForPreviouslyLoggedInMerchant

import javax.inject.Inject

class GetCodeForPreviouslyLoggedInMerchantImpl @Inject constructor(
    private val identityPreferencesManager: IdentityPreferencesManager
) : GetCodeForPreviouslyLoggedInMerchant {
    override suspend fun invoke(): String? {
        return identityPreferencesManager.getPreviouslyLoggedInMerchantAsync()
    }
}
