// Stand-in for the base of the JSON-RPC events received from SumUp's reader servers, which are not
// rebuilt: a plain base type, so ReaderComponent's inject target exists.
package com.fenvevo.merchant.reader.network.rpcEvents

abstract class rpcEvent
