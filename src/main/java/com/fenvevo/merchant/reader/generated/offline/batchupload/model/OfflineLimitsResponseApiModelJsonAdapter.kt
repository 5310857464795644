/*
 * Reads and writes OfflineLimitsResponseApiModel as a JSON envelope of the form {"data": {...}}
 * with a single required key. The inner object is handed in both directions to the Moshi adapter
 * for OfflineLimitsResponseDataApiModel. This class checks only that the key is present and not
 * null.
 */
package com.fenvevo.merchant.reader.generated.offline.batchupload.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class OfflineLimitsResponseApiModelJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<OfflineLimitsResponseApiModel>() {
  private val options: JsonReader.Options = JsonReader.Options.of("data")

  private val offlineLimitsResponseDataApiModelAdapter:
      JsonAdapter<OfflineLimitsResponseDataApiModel> =
      moshi.adapter(OfflineLimitsResponseDataApiModel::class.java, emptySet(), "data")

  override fun fromJson(reader: JsonReader): OfflineLimitsResponseApiModel {
    var data: OfflineLimitsResponseDataApiModel? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit "data": null throws here. Error messages name the property data_, while the
        // constructor parameter is data.
        0 -> data = offlineLimitsResponseDataApiModelAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("data_", "data", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A body with no "data" key throws only after endObject has consumed the whole object.
    return OfflineLimitsResponseApiModel(
        data = data ?: throw Util.missingProperty("data_", "data", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: OfflineLimitsResponseApiModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    offlineLimitsResponseDataApiModelAdapter.toJson(writer, value_.data)
    writer.endObject()
  }

  /**
   * 51 is the exact length of "GeneratedJsonAdapter(OfflineLimitsResponseApiModel)".
   */
  override fun toString(): String = buildString(51) {
      append("GeneratedJsonAdapter").append('(').append("OfflineLimitsResponseApiModel").append(')')
    }
}
