/*
 * Answers whether auth login is on by asking the injected contract on every call; the class is
 * open so it can be subclassed.
 */
package com.fenvevo.identity.login.helpers

import com.fenvevo.identity.login.IdentityAuthLoginToggleContract

import javax.inject.Inject

open class IdentityAuthLoginToggle @Inject constructor(
    private val authLoginToggleContract: IdentityAuthLoginToggleContract
) {
    open fun isEnabled(): Boolean = authLoginToggleContract.isAuthLoginEnabled()
}
