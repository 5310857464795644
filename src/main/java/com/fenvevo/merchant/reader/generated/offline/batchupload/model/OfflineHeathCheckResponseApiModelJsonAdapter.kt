/*
 * Converts an OfflineHeathCheckResponseApiModel to and from a JSON object with one required
 * "status" key. The value itself is read and written by the Moshi adapter for
 * OfflineHeathCheckResponseApiModel.Status. fromJson stores the key in a local variable and builds
 * the model only after the object has closed. toJson writes the same single key back.
 */
package com.fenvevo.merchant.reader.generated.offline.batchupload.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class OfflineHeathCheckResponseApiModelJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<OfflineHeathCheckResponseApiModel>() {
  private val options: JsonReader.Options = JsonReader.Options.of("status")

  private val statusAdapter: JsonAdapter<OfflineHeathCheckResponseApiModel.Status> =
      moshi.adapter(OfflineHeathCheckResponseApiModel.Status::class.java, emptySet(), "status")

  override fun fromJson(reader: JsonReader): OfflineHeathCheckResponseApiModel {
    var status: OfflineHeathCheckResponseApiModel.Status? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns 0 for "status" and -1 for any other key. If "status" appears twice, the
      // later value overwrites the earlier one, and an explicit null throws at once.
      when (reader.selectName(options)) {
        0 -> status = statusAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
            "status", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The missing-key check runs after endObject. So a body such as "{}" is fully consumed before
    // Util.missingProperty throws.
    return OfflineHeathCheckResponseApiModel(
        status = status ?: throw Util.missingProperty("status", "status", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: OfflineHeathCheckResponseApiModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("status")
    statusAdapter.toJson(writer, value_.status)
    writer.endObject()
  }

  /**
   * The capacity 55 is the exact length of
   * "GeneratedJsonAdapter(OfflineHeathCheckResponseApiModel)": 20 + 1 + 33 + 1.
   */
  override fun toString(): String = buildString(55) {
      append("GeneratedJsonAdapter").append('(').append("OfflineHeathCheckResponseApiModel").append(')')
    }
}
