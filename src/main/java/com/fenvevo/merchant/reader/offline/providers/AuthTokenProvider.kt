/*
 * Builds a bearer credential string by prefixing the identity contract's token with "Bearer ",
 * suspending while the token is fetched.
 */
package com.fenvevo.merchant.reader.offline.providers

import com.fenvevo.contract.offline.auth.IdentityContract
import javax.inject.Inject

class AuthTokenProvider @Inject constructor(private val identityContract: IdentityContract) {

    suspend operator fun invoke(): String {
        return "Bearer ${identityContract.getAuthToken()}"
    }
}
