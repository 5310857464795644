/*
 * Exposes login state through the bridge interface by reading IdentityModel.isLoggedIn afresh on
 * each call, so later changes to the model show up.
 */
package com.fenvevo.identity.login.helpers

import com.fenvevo.core.tmp.bridge.identity.LoginStateProvider
import com.fenvevo.identity.login.models.IdentityModel

import javax.inject.Inject

class UserLoginStateProvider @Inject constructor(
    private val identityModel: IdentityModel
) : LoginStateProvider {
    override fun isLoggedIn(): Boolean {
        return identityModel.isLoggedIn
    }
}
