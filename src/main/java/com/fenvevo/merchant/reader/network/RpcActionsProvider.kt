/*
 * Injectable wrapper that passes an access token to rpcActionLoginWithAccessToken and returns that
 * function's result unchanged.
 */
package com.fenvevo.merchant.reader.network

import com.fenvevo.merchant.reader.identitylib.network.rpcActions.rpcActionLoginWithAccessToken

import javax.inject.Inject

class RpcActionsProvider @Inject constructor() {

    fun getRpcActionLoginWithAccessToken(accessToken: String) =
        rpcActionLoginWithAccessToken(accessToken)
}
