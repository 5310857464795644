/*
 * Reads and writes ApiError JSON for Moshi, matching field names through a prebuilt options table,
 * skipping unknown keys, and failing when code is absent or null.
 */
package com.fenvevo.base.network.model.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ApiErrorJsonAdapter(moshi: Moshi) : JsonAdapter<ApiError>() {
    /**
     * The order here fixes the indexes returned by selectName: 0 is code, 1 is message, 2 is
     * details.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("code", "message", "details")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "code")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "message")

    public override fun fromJson(reader: JsonReader): ApiError {
        var code: String? = null
        var message: String? = null
        var details: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for a name not in options; its name and value are skipped so
            // extra fields are tolerated.
            when (reader.selectName(options)) {
                // An explicit JSON null for code throws unexpectedNull, while a missing code is
                // caught after the loop by missingProperty.
                0 -> code = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code",
                    "code", reader)
                1 -> message = nullableStringAdapter.fromJson(reader)
                2 -> details = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return ApiError(
            code = code ?: throw Util.missingProperty("code", "code", reader),
            message = message,
            details = details
        )
    }

    /**
     * Writes the fields in the order code, message, details, each through the adapter matching its
     * nullability.
     */
    public override fun toJson(writer: JsonWriter, value_: ApiError?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        stringAdapter.toJson(writer, value_.code)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.name("details")
        nullableStringAdapter.toJson(writer, value_.details)
        writer.endObject()
    }

    public override fun toString(): String =
        buildString(30) { append("GeneratedJsonAdapter(ApiError)") }
}
