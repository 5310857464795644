// Stand-in for the base of the JSON-RPC actions sent to SumUp's reader servers, which are not rebuilt:
// a plain base type with what ReaderComponent's inject target and the JSON-RPC client read of an action.
package com.fenvevo.merchant.reader.network.rpcActions

import org.json.JSONObject

abstract class rpcAction {
    abstract val rpcId: String
    abstract val method: String
    abstract val targetApi: String
    abstract val baseUrl: String
    abstract val formattedAuthToken: String?

    /** The call's params, or null for none. */
    abstract fun jsonObject(): JSONObject?
}
