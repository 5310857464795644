// Stand-in for the SDK's JSON-RPC manager, which sends actions to SumUp's reader servers (not rebuilt) and hands
// their answers to the given handler and the registered response listeners: no server is reached here, so an
// action is not sent and no answer comes; there are no listeners to clear.
package com.fenvevo.merchant.reader.network

import android.os.Handler
import com.fenvevo.merchant.reader.network.rpcActions.rpcAction
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class rpcReaderManager @Inject constructor() {
    fun postAction(action: rpcAction, async: Boolean = true, listener: Any? = null, handler: Handler? = null) {}

    fun clearResponseListeners() {}
}
