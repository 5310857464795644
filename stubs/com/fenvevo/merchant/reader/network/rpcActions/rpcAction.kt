// Stand-in for the base of the JSON-RPC actions sent to SumUp's reader servers, which are not rebuilt:
// a plain base type with what ReaderComponent's inject target, NetworkUtils and the JSON-RPC client use of an
// action, and the base of the stand-in actions (StandInRpcAction).
package com.fenvevo.merchant.reader.network.rpcActions

import java.util.UUID
import org.json.JSONObject

abstract class rpcAction {
    abstract val rpcId: String
    abstract val method: String
    abstract val targetApi: String
    /** Where the action goes; NetworkUtils.setUrlsForRpcAction sets it. */
    open var baseUrl: String = ""
    abstract val formattedAuthToken: String?

    /** The call's params, or null for none. */
    abstract fun jsonObject(): JSONObject?
}

/** A stand-in action: [method] of [targetApi] with the plain values its inputs give as params; no auth token. */
abstract class StandInRpcAction(
    final override val targetApi: String,
    final override val method: String,
    private val params: Map<String, Any?>,
) : rpcAction() {
    override val rpcId: String = UUID.randomUUID().toString()
    override val formattedAuthToken: String? = null
    override fun jsonObject() = JSONObject(params.filterValues { it != null })
}
