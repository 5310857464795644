/*
 * Converts OfflineLimitsResponseDataApiModel to and from a JSON object with three required keys: a
 * nested integer array, a nested limits object and an integer. Each key has its own delegate
 * adapter. These are a List<List<Int>> adapter built with Types.newParameterizedType, the Moshi
 * adapter for OfflineLimitsApiModel, and a primitive Int adapter. fromJson gathers the three
 * values in any order and checks them only after the object closes. toJson writes them back in the
 * order of the options list.
 */
package com.fenvevo.merchant.reader.generated.offline.batchupload.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class OfflineLimitsResponseDataApiModelJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<OfflineLimitsResponseDataApiModel>() {
  /**
   * Positions 0, 1 and 2 in this list are the branch numbers used in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("bin_block_list", "limits",
      "max_session_duration_min")

  /**
   * The inner element type uses Integer's object class because generic type arguments cannot be
   * primitive. The JSON must be an array of arrays of integers, such as [[1,2],[3]], and empty
   * arrays are accepted at either level.
   */
  private val listOfListOfIntAdapter: JsonAdapter<List<List<Int>>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Types.newParameterizedType(List::class.java, Int::class.javaObjectType)),
      emptySet(), "binBlockList")

  private val offlineLimitsApiModelAdapter: JsonAdapter<OfflineLimitsApiModel> =
      moshi.adapter(OfflineLimitsApiModel::class.java, emptySet(), "limits")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "maxSessionDurationMin")

  override fun fromJson(reader: JsonReader): OfflineLimitsResponseDataApiModel {
    var binBlockList: List<List<Int>>? = null
    var limits: OfflineLimitsApiModel? = null
    var maxSessionDurationMin: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> binBlockList = listOfListOfIntAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("binBlockList", "bin_block_list", reader)
        // A failure inside the nested limits object comes out of this call and aborts the whole
        // outer read.
        1 -> limits = offlineLimitsApiModelAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("limits", "limits", reader)
        2 -> maxSessionDurationMin = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("maxSessionDurationMin", "max_session_duration_min", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Kotlin evaluates these arguments in order, so when several keys are absent, the first one in
    // parameter order is the one reported. For example, if only max_session_duration_min is
    // missing, the first two arguments pass and the third throws.
    return OfflineLimitsResponseDataApiModel(
        binBlockList = binBlockList ?: throw Util.missingProperty("binBlockList", "bin_block_list",
            reader),
        limits = limits ?: throw Util.missingProperty("limits", "limits", reader),
        maxSessionDurationMin = maxSessionDurationMin ?: throw
            Util.missingProperty("maxSessionDurationMin", "max_session_duration_min", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: OfflineLimitsResponseDataApiModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("bin_block_list")
    listOfListOfIntAdapter.toJson(writer, value_.binBlockList)
    writer.name("limits")
    offlineLimitsApiModelAdapter.toJson(writer, value_.limits)
    writer.name("max_session_duration_min")
    intAdapter.toJson(writer, value_.maxSessionDurationMin)
    writer.endObject()
  }

  /**
   * 55 is the exact length of "GeneratedJsonAdapter(OfflineLimitsResponseDataApiModel)".
   */
  override fun toString(): String = buildString(55) {
      append("GeneratedJsonAdapter").append('(').append("OfflineLimitsResponseDataApiModel").append(')')
    }
}
