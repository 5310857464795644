/*
 * Clears a merchant's session data on the reader side. logout() removes credentials along one of
 * two paths chosen by the identity auth login toggle. It then wipes the stored country, last
 * merchant code and activation code. clearState() separately resets affiliate, order pad, reader
 * core and RPC listener state. The two public methods do not call each other, so a caller needing
 * both must invoke both.
 */
package com.fenvevo.merchant.reader.util

import com.fenvevo.android.logging.Log
import com.fenvevo.checkout.core.OrderModel
import com.fenvevo.identity.auth.api.sso.provider.AuthRequestProvider
import com.fenvevo.identity.login.helpers.IdentityAuthLoginToggle
import com.fenvevo.identity.login.models.IdentityModel
import com.fenvevo.identity.login.preferences.IdentityPreferencesManager
import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager
import com.fenvevo.merchant.reader.identitylib.network.rpcActions.rpcActionLogout
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager
import com.fenvevo.merchant.reader.models.AffiliateModel
import com.fenvevo.merchant.reader.network.rpcReaderManager

import javax.inject.Inject

class LogoutReaderUtils @Inject constructor(
    private val identityModel: IdentityModel,
    private val orderModel: OrderModel,
    private val identityAuthLoginToggle: IdentityAuthLoginToggle,
    private val readerPreferencesManager: ReaderPreferencesManager,
    private val identityPreferencesManager: IdentityPreferencesManager,
    private val authRequestProvider: AuthRequestProvider,
    private val affiliateModel: AffiliateModel,
    private val rpcReaderManager: rpcReaderManager,
    private val readerCoreManager: ReaderCoreManager,
) {

    /**
     * Only marks the identity as not logged in with auth and clears the auth request provider; no
     * RPC is posted on this path.
     */
    private fun clearAuthLoginCredentials(identityModel: IdentityModel) {
        Log.v("clearAuthLoginCredentials() called with: identityModel = [$identityModel]")

        identityModel.setIsLoggedInWithAuth(false)
        authRequestProvider.clear()
    }

    @Deprecated("")
    private fun clearOldLoginCredentials(identityModel: IdentityModel) {
        Log.v("clearOldLoginCredentials() called with: identityModel = [$identityModel]")

        identityModel.apply {
            // The logout RPC is posted and the token cleared only when an access token exists; the
            // stored password is cleared either way.
            accessToken?.let {
                rpcReaderManager.postAction(rpcActionLogout())
                clearAccessToken()
            }
        }

        identityPreferencesManager.setPassword(null)
    }

    fun clearState() {
        Log.v("clearState() called")

        affiliateModel.reset()
        orderModel.clearOrderPad()
        readerCoreManager.reset()
        rpcReaderManager.clearResponseListeners()
    }

    fun logout() {
        if (identityAuthLoginToggle.isEnabled()) {
            clearAuthLoginCredentials(identityModel)
        } else {
            clearOldLoginCredentials(identityModel)
        }

        // These preferences are cleared after the credential step, whichever path ran.
        identityPreferencesManager.setCountry(null)
        identityPreferencesManager.setLastLoggedInMerchantCode(null)
        readerPreferencesManager.setActivationCode(null)
    }
}
