/*
 * Tests the JSON-RPC reader client in two ways. A request whose transport throws comes back as an
 * error response instead of an exception, and resultIsValidJSON decides which result values count
 * as valid.
 */
package com.fenvevo.merchant.reader.jsonRpcUtilities

import com.fenvevo.merchant.reader.network.rpcActions.rpcAction
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JsonRpcReaderClientTest {

    @Test
    fun failedCallBecomesErrorResponseWithTheActionsId() {
        var sent: JSONObject? = null
        // doJSONRequest is replaced so that no network is used. It keeps the request it was given
        // and throws a JsonRpcException with code 404.
        val client = object : JsonRpcReaderClient() {
            override fun doJSONRequest(json: JSONObject, targetApi: String, methodName: String, baseUrl: String, token: String?): JSONObject {
                sent = json
                throw JsonRpcException("Forbidden request: 404").apply { errorCode = 404 }
            }
        }
        // The action supplies id "7", and its params come through jsonObject.
        val action = object : rpcAction() {
            override val rpcId = "7"
            override val method = "checkout"
            override val targetApi = "payment"
            override var baseUrl = "http://localhost/"
            override val formattedAuthToken: String? = null
            override fun jsonObject() = JSONObject().put("amount", 5)
        }

        val response = client.callObject(action)

        // callObject wraps the action's params in a JSON-RPC 2.0 envelope. It turns the exception
        // into an error object carrying the action's id, the code, isIOException false and the
        // message under data.
        assertEquals("2.0", sent!!.getString("jsonrpc"))
        assertEquals(5, sent!!.getJSONObject("params").getInt("amount"))
        assertEquals("7", response.getString("id"))
        val error = response.getJSONObject("error")
        assertEquals(404, error.getInt("code"))
        assertFalse(error.getBoolean("isIOException"))
        assertEquals("Forbidden request: 404", error.getJSONObject("data").getString("message"))
    }

    @Test
    fun resultMustBeJsonOkOrBoolean() {
        // An object, the string "OK" and true are accepted as results, while the string "failed"
        // is rejected.
        assertTrue(JsonRpcHttpReaderClient.resultIsValidJSON(JSONObject("""{"result":{"a":1}}""")))
        assertTrue(JsonRpcHttpReaderClient.resultIsValidJSON(JSONObject("""{"result":"OK"}""")))
        assertTrue(JsonRpcHttpReaderClient.resultIsValidJSON(JSONObject("""{"result":true}""")))
        assertFalse(JsonRpcHttpReaderClient.resultIsValidJSON(JSONObject("""{"result":"failed"}""")))
    }
}
