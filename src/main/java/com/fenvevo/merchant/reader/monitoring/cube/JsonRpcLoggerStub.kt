/*
 * No-op JsonRpcLogger: both methods ignore their arguments, so no URL check, parsing or event
 * logging happens.
 */
package com.fenvevo.merchant.reader.monitoring.cube

import javax.inject.Inject
import org.json.JSONObject

/**
 * Needs no constructor dependencies, unlike JsonRpcLoggerImpl.
 */
class JsonRpcLoggerStub @Inject constructor() : JsonRpcLogger {
    override fun logCubeResult(
        apiUrl: String,
        httpResponseCode: Int?,
        jsonRequest: JSONObject,
        errorDomain: Class<out Exception>?,
        errorReason: Int?,
    ) {
        // Nothing to do here
    }

    override fun logCubeResultFromJsonResponse(
        apiUrl: String,
        httpResponseCode: Int?,
        jsonRequest: JSONObject,
        errorDomain: Class<out Exception>?,
        jsonResponse: JSONObject?,
    ) {
        // Nothing to do here
    }
}
