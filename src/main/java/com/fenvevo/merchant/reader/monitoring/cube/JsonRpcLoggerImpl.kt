/*
 * Reports the outcome of JSON-RPC calls to the cube observability provider as one
 * "cube_call_result" log event per call. logCubeResultFromJsonResponse pulls an error code out of
 * a raw response and hands it to logCubeResult, which applies the URL filter, decides success and
 * builds the event. Calls whose URL does not contain the current environment's API URL are dropped
 * before anything else is computed. The environment and the login toggle are read on every call,
 * so the logged values reflect their state at logging time.
 */
package com.fenvevo.merchant.reader.monitoring.cube

import com.google.gson.Gson
import com.fenvevo.base.analytics.observability.observabilityStringValueOrEmpty
import com.fenvevo.base.network.serverdriven.cube.model.Error
import com.fenvevo.core.system.environment.EnvironmentHandler
import com.fenvevo.identity.login.helpers.IdentityAuthLoginToggle
import com.fenvevo.merchant.reader.di.dagger.qualifiers.LegacyJavaCompatGson
import com.fenvevo.merchant.reader.monitoring.cube.CubeCallResultLogKeys.LOGIN_TYPE_AUTH
import com.fenvevo.merchant.reader.monitoring.cube.CubeCallResultLogKeys.LOGIN_TYPE_CUBE
import com.fenvevo.merchant.reader.monitoring.cube.CubeCallResultLogKeys.LOG_KEY_ERROR_DOMAIN
import com.fenvevo.merchant.reader.monitoring.cube.CubeCallResultLogKeys.LOG_KEY_ERROR_REASON
import com.fenvevo.merchant.reader.monitoring.cube.CubeCallResultLogKeys.LOG_KEY_HTTP_STATUS_CODE
import com.fenvevo.merchant.reader.monitoring.cube.CubeCallResultLogKeys.LOG_KEY_LOGIN_VERSION
import com.fenvevo.merchant.reader.monitoring.cube.CubeCallResultLogKeys.LOG_KEY_METHOD
import com.fenvevo.merchant.reader.monitoring.cube.CubeCallResultLogKeys.LOG_KEY_SUCCESS
import com.fenvevo.merchant.reader.monitoring.cube.CubeCallResultLogKeys.LOG_NAME_CUBE_CALL_RESULT_KEY
import com.fenvevo.observabilitylib.ObservabilityProvider
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.tracking.event.LogEvent
import com.fenvevo.observabilitylib.tracking.event.LogLevel
import javax.inject.Inject
import org.json.JSONObject

class JsonRpcLoggerImpl @Inject constructor(
    @CubeObservability private val observabilityProvider: ObservabilityProvider,
    private val identityAuthLoginToggle: IdentityAuthLoginToggle,
    @LegacyJavaCompatGson private val gson: Gson,
    private val environmentHandler: EnvironmentHandler,
) : JsonRpcLogger {

    /**
     * A plain substring match against the environment's apiUrl, which is read fresh on each call.
     */
    private fun shouldLogCubeCallResult(apiUrl: String) =
        apiUrl.contains(environmentHandler.currentEnvironment.apiUrl)

    override fun logCubeResult(
        apiUrl: String,
        httpResponseCode: Int?,
        jsonRequest: JSONObject,
        errorDomain: Class<out Exception>?,
        errorReason: Int?,
    ) {
        if (!shouldLogCubeCallResult(apiUrl)) return

        // All three conditions must hold: a 200 response with a non-null errorReason still counts
        // as a failure, and a null status code never counts as a success.
        val isSuccess = httpResponseCode == 200 && errorDomain == null && errorReason == null

        // Null inputs become empty-string values through observabilityStringValueOrEmpty. The
        // method comes from the request's "method" field, and optString returns an empty string
        // when that field is missing. For the error domain, only the simple class name is logged.
        val eventMap: Map<String, LogParameterValue> = mapOf(
            LOG_KEY_METHOD to jsonRequest.optString(LOG_KEY_METHOD).observabilityStringValueOrEmpty(),
            LOG_KEY_SUCCESS to LogParameterValue.BooleanLiteral(isSuccess),
            LOG_KEY_HTTP_STATUS_CODE to httpResponseCode?.toString().observabilityStringValueOrEmpty(),
            LOG_KEY_ERROR_DOMAIN to errorDomain?.simpleName.observabilityStringValueOrEmpty(),
            LOG_KEY_ERROR_REASON to errorReason?.toString().observabilityStringValueOrEmpty(),
            LOG_KEY_LOGIN_VERSION to LogParameterValue.StringLiteral(
                if (identityAuthLoginToggle.isEnabled()) LOGIN_TYPE_AUTH else LOGIN_TYPE_CUBE
            )
        )
        // The same event name is logged at INFO for successes and at ERROR for failures.
        observabilityProvider.eventLogger.logEventSupport(
            LogEvent(
                LOG_NAME_CUBE_CALL_RESULT_KEY,
                eventMap,
                if (isSuccess) LogLevel.INFO else LogLevel.ERROR
            )
        )
    }

    /**
     * For callers that hold the raw response instead of an already extracted error code.
     */
    override fun logCubeResultFromJsonResponse(
        apiUrl: String,
        httpResponseCode: Int?,
        jsonRequest: JSONObject,
        errorDomain: Class<out Exception>?,
        jsonResponse: JSONObject?,
    ) {
        if (!shouldLogCubeCallResult(apiUrl)) return

        // Error code from the response's "error" object; null when absent or unparsable
        val result = jsonResponse?.takeIf { it.has("error") }?.let { response ->
            runCatching {
                gson.fromJson(
                    response.getJSONObject("error").toString(),
                    Error::class.java
                ).code
            }.getOrNull()
        }
        // The extracted code, or null, becomes errorReason. A response that carries an error code
        // is therefore logged as a failure even when the HTTP status is 200.
        logCubeResult(
            apiUrl = apiUrl,
            httpResponseCode,
            jsonRequest,
            errorDomain,
            result
        )
    }
}
