/*
 * Converts PositionAudio to and from a JSON object with the keys percent, index, location and
 * updated_at, each read and written as a nullable number by a delegate adapter taken from the
 * supplied Moshi. fromJson records which keys appeared in a bit mask. When all four keys were
 * seen, it calls the plain constructor. Otherwise it calls the default-arguments constructor,
 * found by reflection and cached, so absent keys take the class defaults. toJson writes all four
 * names in the same fixed order.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class PositionAudioJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PositionAudio>() {
  /**
   * selectName returns a key's position in this list, so the when branches below depend on this
   * order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("percent", "index", "location",
      "updated_at")

  /**
   * This one Double adapter serves both percent and location.
   */
  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType, emptySet(), "percent")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "index")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "updated_at")

  @Volatile
  private var constructorRef: Constructor<PositionAudio>? = null

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("PositionAudio").append(')') }

  override fun fromJson(reader: JsonReader): PositionAudio {
    var percent: Double? = null
    var index: Int? = null
    var location: Double? = null
    var updated_at: Long? = null
    // The mask starts with every bit set, and each key found clears its bit: percent is bit 0,
    // index bit 1, location bit 2 and updated_at bit 3. A bit still set at the end tells the
    // constructor to use that parameter's default. An explicit JSON null also clears its bit, so
    // that property ends up null rather than taking its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          percent = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          index = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          location = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          updated_at = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This value means all four low bits are clear, so every key was read. For example, reading
    // only percent and updated_at leaves 0xfffffff6, with bits 1 and 2 still set, so index and
    // location fall back to their defaults.
    if (mask0 == 0xfffffff0.toInt()) {
      // Every field was present, so no defaults are needed.
      return PositionAudio(
        percent = percent,
        index = index,
        location = location,
        updated_at = updated_at
      )
    }
    val localConstructor = constructorRef
    return if (localConstructor == null) {
      // The parameter list matches Kotlin's default-arguments constructor: the four properties,
      // one Int mask, then the marker type, whose slot is filled with null below.
      val constructorWithMask = PositionAudio::class.java.getDeclaredConstructor(
        Double::class.javaObjectType,
        Int::class.javaObjectType,
        Double::class.javaObjectType,
        Long::class.javaObjectType,
        Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER
      )
      constructorRef = constructorWithMask
      constructorWithMask.newInstance(
        percent,
        index,
        location,
        updated_at,
        mask0,
        null
      )
    } else {
      localConstructor.newInstance(
        percent,
        index,
        location,
        updated_at,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: PositionAudio?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("percent")
    // A null property is passed on as a JSON null; JsonWriter drops it together with its name
    // unless serializeNulls is enabled.
    nullableDoubleAdapter.toJson(writer, value_.percent)
    writer.name("index")
    nullableIntAdapter.toJson(writer, value_.index)
    writer.name("location")
    nullableDoubleAdapter.toJson(writer, value_.location)
    writer.name("updated_at")
    nullableLongAdapter.toJson(writer, value_.updated_at)
    writer.endObject()
  }
}
