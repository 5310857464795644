/*
 * Declares the accessors through which bridge code obtains its login-state provider, access-token
 * checker and expired-token handler instances.
 */
package com.fenvevo.core.tmp.bridge.di

import com.fenvevo.core.tmp.bridge.identity.AccessTokenChecker
import com.fenvevo.core.tmp.bridge.identity.ExpiredTokenHandler
import com.fenvevo.core.tmp.bridge.identity.LoginStateProvider

interface CoreTmpBridgeComponent {
    fun loginStateProvider(): LoginStateProvider
    fun accessTokenChecker(): AccessTokenChecker
    fun expiredTokenHandler(): ExpiredTokenHandler
}
