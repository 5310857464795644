/*
 * Adds custom attributes to HTTP client spans for OkHttp calls. When a span starts, it copies the
 * mapper's attributes, adds the mobile platform owner's tribe, squad and chat, and drops the query
 * string from URLs that look like they carry one-time passwords. When a span ends, it reads the
 * request and response bodies and, if both mention JSON-RPC, records the RPC method, version,
 * request id and any error code and message.
 */
package com.fenvevo.base.analytics.observability.exporters.otel

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.fenvevo.base.analytics.observability.ObservabilityOwner

import io.opentelemetry.api.common.AttributesBuilder
import io.opentelemetry.context.Context
import io.opentelemetry.instrumentation.api.instrumenter.AttributesExtractor
import io.opentelemetry.semconv.SemanticAttributes

import javax.inject.Inject

import okhttp3.Request
import okhttp3.Response

import okio.Buffer

@Suppress("DEPRECATION")
class OtelHttpCustomAttributesExtractor @Inject constructor(
    private val otelNetworkAttributesMapper: OtelNetworkAttributesMapper,
    private val gson: Gson
): AttributesExtractor<Request, Response> {
    override fun onStart(attributes: AttributesBuilder, parentContext: Context, request: Request) {
        attributes.putAll(otelNetworkAttributesMapper.fromModifiersToAttributes())
        attributes.put(
            "sumup.org.tribe",
            ObservabilityOwner.mobilePlatform.tribe,
        )
        attributes.put(
            "sumup.org.squad",
            ObservabilityOwner.mobilePlatform.squad,
        )
        attributes.put(
            "sumup.org.chat",
            ObservabilityOwner.mobilePlatform.chat,
        )

        val rawUrl = request.url.toString()

        // Drops the query string from URLs that may carry one-time passwords.
        // Runs on every request, so it uses plain contains() checks instead of a regex.
        if (rawUrl.contains("otp=") || rawUrl.contains("otp_")) {
            // Everything from the first "?" onward is dropped; for example,
            // "<host>/verify?otp=1&x=2" becomes "<host>/verify". A URL that matches but has no "?"
            // is kept whole.
            val sanitized = rawUrl.substringBefore("?")
            attributes.put(SemanticAttributes.HTTP_URL, sanitized)
        }
    }

    override fun onEnd(
        attributes: AttributesBuilder,
        context: Context,
        request: Request,
        response: Response?,
        error: Throwable?
    ) {
        // runCatching turns any failure, such as an unreadable body, malformed JSON or an error
        // field that is not an object, into missing RPC attributes, so onEnd never throws.
        runCatching {
            // The full request body is copied into memory each time a span ends.
            val requestBodyBuffer = Buffer().also { bodyBuffer ->
                request.body?.writeTo(bodyBuffer)
            }
            val requestBodyString = requestBodyBuffer.readUtf8()
            // A plain substring test, so any body containing "jsonrpc" is parsed; a body that is
            // not a JSON object then throws inside runCatching.
            val isRequestJsonRpc = requestBodyString.contains("jsonrpc")
            if (!isRequestJsonRpc) return@runCatching
            val requestBody = gson.fromJson(requestBodyString, JsonObject::class.java)
            // peekBody copies the body without consuming the response, so the caller can still
            // read it.
            val responseBodyString = response?.peekBody(Long.MAX_VALUE)?.string()
            val isResponseJsonRpc = responseBodyString?.contains("jsonrpc") == true
            if (!isResponseJsonRpc) return@runCatching
            val responseBody = gson.fromJson(responseBodyString, JsonObject::class.java)
            attributes.put(SemanticAttributes.RPC_SYSTEM, "jsonrpc")
            attributes.put(SemanticAttributes.RPC_METHOD, requestBody.optStringValue("method"))
            attributes.put(SemanticAttributes.RPC_JSONRPC_VERSION, responseBody.optStringValue("jsonrpc"))
            attributes.put(SemanticAttributes.RPC_JSONRPC_REQUEST_ID, requestBody.optStringValue("id"))
            // If "error" is present but not an object (including JSON null), asJsonObject throws
            // after the earlier RPC attributes have already been put.
            val rpcResponseError = responseBody.get("error")?.asJsonObject
            rpcResponseError?.let {
                attributes.put(SemanticAttributes.RPC_JSONRPC_ERROR_CODE, it.optLongValue("code"))
                attributes.put(SemanticAttributes.RPC_JSONRPC_ERROR_MESSAGE, it.optStringValue("message"))
            }
        }
    }

    /**
     * A missing key gives an empty string, while an object or array value makes asString throw.
     */
    private fun JsonObject.optStringValue(name: String): String = get(name)?.asString.orEmpty()

    /**
     * A missing error code is recorded as 0.
     */
    private fun JsonObject.optLongValue(name: String): Long = get(name)?.asLong ?: 0L
}
