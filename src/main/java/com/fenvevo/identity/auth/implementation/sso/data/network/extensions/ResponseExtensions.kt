/*
 * Turns Retrofit responses into ApiResponse values, reading the server's JSON error body when the
 * status is unsuccessful.
 */
package com.fenvevo.identity.auth.implementation.sso.data.network.extensions

import com.fenvevo.identity.auth.implementation.sso.data.network.model.ApiResponse
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Response

internal fun <T> Response<T>.getResponseFromBody(errorMessageClass: String): ApiResponse<T> {
    return if (this.isSuccessful) {
        // A successful status with a null body becomes an Error naming errorMessageClass.
        this.body()?.let { responseBody ->
            ApiResponse.Success(responseBody)
        } ?: ApiResponse.Error("Server returned a malformed $errorMessageClass response")
    } else {
        this.getErrorFromResponse()
    }
}

internal fun <T> Response<T>.getErrorFromResponse(): ApiResponse.Error<T> =
    this.errorBody()?.let { responseBody ->
        try {
            // Expects a JSON object with a string message field; non-JSON text or a missing
            // message key throws JSONException and gives the parsing-failure Error.
            ApiResponse.Error(JSONObject(responseBody.string()).getString("message"))
        } catch (e: JSONException) {
            ApiResponse.Error("Parsing server error response failed")
        }
    } ?: ApiResponse.Error("Server returned invalid error response.")
