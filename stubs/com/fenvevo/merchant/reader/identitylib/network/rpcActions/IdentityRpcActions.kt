// Stand-ins for the JSON-RPC login and logout actions of SumUp's auth server (not rebuilt).
package com.fenvevo.merchant.reader.identitylib.network.rpcActions

import com.fenvevo.merchant.reader.network.rpcActions.StandInRpcAction

class rpcActionLoginWithAccessToken(accessToken: String) :
    StandInRpcAction("auth", "login", mapOf("access_token" to accessToken))

class rpcActionLogout : StandInRpcAction("auth", "logout", emptyMap())
