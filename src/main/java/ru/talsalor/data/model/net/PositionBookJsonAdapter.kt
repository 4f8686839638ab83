/*
 * Reads and writes PositionBook as a JSON object with the keys cfi, percent and updated_at,
 * through delegate String, Double and Long adapters. fromJson clears one mask bit for each key it
 * finds. With all three keys present it calls the constructor directly; otherwise it calls the
 * default-arguments constructor, found by reflection and cached in constructorRef, so missing keys
 * get "", 0.0 or 0. toJson writes all three keys in a fixed order.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class PositionBookJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PositionBook>() {
  private val options: JsonReader.Options = JsonReader.Options.of("cfi", "percent", "updated_at")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "cfi")

  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType, emptySet(), "percent")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "updated_at")

  @Volatile
  private var constructorRef: Constructor<PositionBook>? = null

  /**
   * The capacity of 34 is the result's exact length: 21 characters for the prefix, 12 for the
   * class name and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("PositionBook").append(')') }

  override fun fromJson(reader: JsonReader): PositionBook {
    var cfi: String? = null
    var percent: Double? = null
    var updated_at: Long? = null
    // Bits 0, 1 and 2 track cfi, percent and updated_at. An explicit JSON null clears its bit too,
    // so "cfi": null gives null rather than "".
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          cfi = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          percent = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          updated_at = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff8 means bits 0 to 2 are all clear. If only cfi arrived, the mask is 0xfffffffe,
    // with bits 1 and 2 still set, so percent becomes 0.0 and updated_at becomes 0.
    if (mask0 == 0xfffffff8.toInt()) {
      // Every field was present, so no defaults are needed.
      return PositionBook(
        cfi = cfi,
        percent = percent,
        updated_at = updated_at
      )
    }
    // The volatile field is read once into a local, so the null check and the call use the same
    // value. Two threads may both look up the constructor on first use and both store it.
    val localConstructor = constructorRef
    return if (localConstructor == null) {
      val constructorWithMask = PositionBook::class.java.getDeclaredConstructor(
        String::class.java,
        Double::class.javaObjectType,
        Long::class.javaObjectType,
        Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER
      )
      constructorRef = constructorWithMask
      constructorWithMask.newInstance(
        cfi,
        percent,
        updated_at,
        mask0,
        null
      )
    } else {
      localConstructor.newInstance(
        cfi,
        percent,
        updated_at,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: PositionBook?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("cfi")
    nullableStringAdapter.toJson(writer, value_.cfi)
    writer.name("percent")
    nullableDoubleAdapter.toJson(writer, value_.percent)
    writer.name("updated_at")
    nullableLongAdapter.toJson(writer, value_.updated_at)
    writer.endObject()
  }
}
