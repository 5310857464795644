/*
 * Reads and writes OfflineLimitsApiModel as a flat JSON object with four required integer keys,
 * all handled by one shared Int adapter. fromJson fills four nullable local variables in whatever
 * key order the JSON uses, then closes the object. It builds the model only after every key has
 * been seen and throws if any key was absent. toJson always writes all four keys in the fixed
 * order of the options list.
 */
package com.fenvevo.merchant.reader.generated.offline.batchupload.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class OfflineLimitsApiModelJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<OfflineLimitsApiModel>() {
  /**
   * selectName returns the position of a key in this list, and fromJson branches on positions 0 to
   * 3. Reordering this list without changing the branches would put values into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("max_amount_per_session",
      "max_amount_per_transaction", "min_amount_per_transaction",
      "transaction_count_per_session")

  /**
   * All four fields have the same type, so one adapter for primitive int serves every one of them.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "maxAmountPerSession")

  override fun fromJson(reader: JsonReader): OfflineLimitsApiModel {
    // The nullable locals tell "not seen yet" apart from a real value. An explicit JSON null for
    // any of the four keys is rejected rather than stored.
    var maxAmountPerSession: Int? = null
    var maxAmountPerTransaction: Int? = null
    var minAmountPerTransaction: Int? = null
    var transactionCountPerSession: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // If a key is repeated in the JSON, the later value silently replaces the earlier one.
        0 -> maxAmountPerSession = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("maxAmountPerSession", "max_amount_per_session", reader)
        1 -> maxAmountPerTransaction = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("maxAmountPerTransaction", "max_amount_per_transaction", reader)
        2 -> minAmountPerTransaction = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("minAmountPerTransaction", "min_amount_per_transaction", reader)
        3 -> transactionCountPerSession = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("transactionCountPerSession", "transaction_count_per_session",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example:
    // {"max_amount_per_session":500,"max_amount_per_transaction":100,"min_amount_per_transaction":1}
    // reaches this point with transactionCountPerSession still null. The last argument then throws
    // Util.missingProperty naming transaction_count_per_session.
    return OfflineLimitsApiModel(
        maxAmountPerSession = maxAmountPerSession ?: throw
            Util.missingProperty("maxAmountPerSession", "max_amount_per_session", reader),
        maxAmountPerTransaction = maxAmountPerTransaction ?: throw
            Util.missingProperty("maxAmountPerTransaction", "max_amount_per_transaction", reader),
        minAmountPerTransaction = minAmountPerTransaction ?: throw
            Util.missingProperty("minAmountPerTransaction", "min_amount_per_transaction", reader),
        transactionCountPerSession = transactionCountPerSession ?: throw
            Util.missingProperty("transactionCountPerSession", "transaction_count_per_session",
            reader)
    )
  }

  /**
   * Keys are written in the same fixed order as the options list, whatever order the JSON was read
   * in.
   */
  override fun toJson(writer: JsonWriter, value_: OfflineLimitsApiModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("max_amount_per_session")
    intAdapter.toJson(writer, value_.maxAmountPerSession)
    writer.name("max_amount_per_transaction")
    intAdapter.toJson(writer, value_.maxAmountPerTransaction)
    writer.name("min_amount_per_transaction")
    intAdapter.toJson(writer, value_.minAmountPerTransaction)
    writer.name("transaction_count_per_session")
    intAdapter.toJson(writer, value_.transactionCountPerSession)
    writer.endObject()
  }

  /**
   * 43 is the exact length of "GeneratedJsonAdapter(OfflineLimitsApiModel)".
   */
  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter").append('(').append("OfflineLimitsApiModel").append(')')
    }
}
