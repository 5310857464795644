/*
 * Adapts the login IdentityModel to IdentityContract. Each call reads the token, merchant code,
 * business country and login state from the model at that moment, and nothing is cached here.
 */
package com.fenvevo.merchant.reader.auth

import com.fenvevo.contract.offline.auth.IdentityContract
import com.fenvevo.identity.login.models.IdentityModel

import javax.inject.Inject

class IdentityDetailsProvider @Inject constructor(
    private val identityModel: IdentityModel,
) : IdentityContract {

    override suspend fun getAuthToken(): String {
        return identityModel.accessToken
    }

    override fun getUserDetails(): IdentityContract.UserDetails {
        return IdentityContract.UserDetails(
            identityModel.merchantCode,
            identityModel.businessCountryCode,
        )
    }

    override suspend fun isLoggedIn(): Boolean = identityModel.isLoggedIn
}
