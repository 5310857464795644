/*
 * Converts Retrofit responses into ApiResponse values: getResponseFromBody wraps a non-null
 * successful body in Success and hands unsuccessful responses to getErrorFromResponse, which takes
 * the message from the error body's JSON "message" field.
 */
package com.fenvevo.base.network.helper

import com.fenvevo.base.network.model.ApiResponse

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Response

/**
 * Builds an [ApiResponse.Error] from an unsuccessful Response, reading the message from the error body when possible
 */
internal fun <T> Response<T>.getErrorFromResponse(): ApiResponse.Error<T> {
    val httpCode = code()
    return if (errorBody() != null) {
        try {
            val rawErrorBody = errorBody()?.string()
            // If the body is not a JSON object or has no "message" string, JSONException falls to
            // the catch below; for example {"message":"Not found"} with code 404 gives Error("Not
            // found", responseCode = 404).
            val parsedErrorMessage = JSONObject(rawErrorBody!!).getString("message")
            ApiResponse.Error(
                message = parsedErrorMessage,
                responseCode = httpCode
            )
        } catch (e: JSONException) {
            ApiResponse.Error(
                message = "Parsing server error response failed",
                responseCode = httpCode
            )
        }
    } else {
        ApiResponse.Error(
            message = "Server returned invalid error response.",
            responseCode = httpCode
        )
    }
}

/**
 * Gets the response body if the request was successful
 */
internal fun <T> Response<T>.getResponseFromBody(errorMessageClass: String): ApiResponse<T> {
    return if (isSuccessful) {
        // A successful response whose body is null becomes an Error with the default responseCode
        // of -1, not the HTTP code.
        body()?.let {
            ApiResponse.Success(it, responseCode = code())
        } ?: ApiResponse.Error("Server returned a malformed $errorMessageClass response")
    } else {
        getErrorFromResponse()
    }
}
