// Stand-in for the event made from SumUp's auth server's answer to a login (the server is not rebuilt): the
// answer's result object, which LegacyIdentityModel reads as the identity.
package com.fenvevo.merchant.reader.identitylib.network.rpcEvents

import com.fenvevo.merchant.reader.network.rpcEvents.rpcEvent
import org.json.JSONObject

class rpcEventLogin(val resultObject: JSONObject) : rpcEvent()
