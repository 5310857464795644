/*
 * Implements the merchant API's write of the merchant code by forwarding it to
 * IdentityPreferencesManager and suspending until that call returns; it does no checks of its own
 * on the code.
 */
package com.fenvevo.identity.login.merchant

import com.fenvevo.identity.login.preferences.IdentityPreferencesManager
import com.fenvevo.merchant.api.StoreCodeForPreviouslyLoggedInMerchant

import javax.inject.Inject

class StoreCodeForPreviouslyLoggedInMerchantImpl @Inject constructor(
    private val identityPreferencesManager: IdentityPreferencesManager
) : StoreCodeForPreviouslyLoggedInMerchant {
    override suspend fun invoke(merchantCode: String) {
        identityPreferencesManager.setPreviouslyLoggedInMerchantAsync(merchantCode)
    }
}
