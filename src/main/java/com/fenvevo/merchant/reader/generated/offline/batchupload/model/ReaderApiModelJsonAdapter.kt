/*
 * Converts ReaderApiModel to and from JSON with one required string key and two optional keys that
 * may be absent. fromJson uses the bit mask mask0 to record which optional keys appeared. If both
 * appeared, it calls the primary constructor directly. Otherwise it calls a constructor found by
 * reflection that takes the three values plus the mask and a marker argument. That constructor is
 * looked up once and kept in constructorRef, which every later call shares.
 */
package com.fenvevo.merchant.reader.generated.offline.batchupload.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ReaderApiModelJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ReaderApiModel>() {
  /**
   * Volatile makes the cached constructor visible to other threads. If two threads race on the
   * first lookup, each finds the same constructor, and either assignment leaves the same value.
   */
  @Volatile
  private var constructorRef: Constructor<ReaderApiModel>? = null

  private val options: JsonReader.Options = JsonReader.Options.of("serial_number", "battery_level",
      "connection_type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "serialNumber")

  /**
   * With nullable adapters, an explicit JSON null for battery_level or connection_type is stored
   * as null instead of being rejected, unlike serial_number.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "batteryLevel")

  private val nullableConnectionTypeAdapter: JsonAdapter<ReaderApiModel.ConnectionType?> =
      moshi.adapter(ReaderApiModel.ConnectionType::class.java, emptySet(), "connectionType")

  override fun fromJson(reader: JsonReader): ReaderApiModel {
    var serialNumber: String? = null
    var batteryLevel: Int? = null
    var connectionType: ReaderApiModel.ConnectionType? = null
    // Bits cleared here mark the defaulted parameters that were present in the JSON.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> serialNumber = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("serialNumber", "serial_number", reader)
        // Bit 1 is cleared even when the value read is null. So a JSON null replaces the default
        // instead of falling back to it.
        1 -> {
          batteryLevel = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          connectionType = nullableConnectionTypeAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -7 is -1 with bits 1 and 2 cleared (binary ...11111001). Bit 0 is never cleared, because
    // serialNumber has no default.
    if (mask0 == -7) {
      // Every defaulted parameter was present, so the primary constructor can be called.
      return ReaderApiModel(
          serialNumber = serialNumber ?: throw Util.missingProperty("serialNumber", "serial_number",
              reader),
          batteryLevel = batteryLevel,
          connectionType = connectionType
      )
    }
    // Some values are missing, so the synthetic constructor applies their defaults.
    val localConstructor: Constructor<ReaderApiModel> = this.constructorRef
        ?: ReaderApiModel::class.java.getDeclaredConstructor(String::class.java,
            Int::class.javaObjectType, ReaderApiModel.ConnectionType::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { this.constructorRef = it }
    // Example: {"serial_number":"A","battery_level":null} leaves mask0 = -3. Bit 2 is still set,
    // so connectionType takes its default while batteryLevel stays null. The final null fills the
    // marker parameter.
    return localConstructor.newInstance(
        serialNumber ?: throw Util.missingProperty("serialNumber", "serial_number", reader),
        batteryLevel,
        connectionType,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: ReaderApiModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All three keys are always named. For a null batteryLevel or connectionType, whether the name
    // is written with null or dropped depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("serial_number")
    stringAdapter.toJson(writer, value_.serialNumber)
    writer.name("battery_level")
    nullableIntAdapter.toJson(writer, value_.batteryLevel)
    writer.name("connection_type")
    nullableConnectionTypeAdapter.toJson(writer, value_.connectionType)
    writer.endObject()
  }

  /**
   * 36 is the exact length of "GeneratedJsonAdapter(ReaderApiModel)".
   */
  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter").append('(').append("ReaderApiModel").append(')')
    }
}
