/*
 * Moshi model of an error payload, where only code is required.
 */
package com.fenvevo.base.network.model.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ApiError(
    @Json(name = "code") val code: String,
    @Json(name = "message") val message: String?,
    @Json(name = "details") val details: String?
)
