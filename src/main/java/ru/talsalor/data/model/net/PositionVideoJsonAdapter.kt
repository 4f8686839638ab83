/*
 * Converts PositionVideo to and from JSON objects keyed percent, index, location and updated_at,
 * using Moshi adapters for boxed numbers. fromJson records in a bit mask which keys appeared, then
 * builds the result either directly or through a cached reflective defaults constructor. toJson
 * writes every key in a fixed order.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PositionVideoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PositionVideo>() {
  private val options: JsonReader.Options = JsonReader.Options.of("percent", "index", "location",
      "updated_at")

  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "percent")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "index")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(),
      "updated_at")

  @Volatile
  private var constructorRef: Constructor<PositionVideo>? = null

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("PositionVideo").append(')') }

  override fun fromJson(reader: JsonReader): PositionVideo {
      var percent: Double? = null
      var index: Int? = null
      var location: Double? = null
      var updated_at: Long? = null
      // All bits start set, and reading a key clears its bit (percent is bit 0 through updated_at
      // at bit 3), so a bit still set means the declared default is used.
      var mask0 = -1
      reader.beginObject()
      while (reader.hasNext()) {
          when (reader.selectName(options)) {
          0 -> {
              percent = nullableDoubleAdapter.fromJson(reader)
              // A JSON null still clears the bit, so "percent": null gives null, not 0.0.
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
              // Unknown keys come back as -1 and are skipped along with their values.
              reader.skipName()
              reader.skipValue()
          }
          }
      }
      reader.endObject()
      // Only when all four keys are present are the low four bits clear, giving 0xfffffff0.
      if (mask0 == 0xfffffff0.toInt()) {
          return PositionVideo(
              percent = percent,
              index = index,
              location = location,
              updated_at = updated_at
          )
      }
      // Kotlin's default-arguments constructor takes the values, the mask and a marker. It is
      // looked up once and cached, and @Volatile makes the cached reference visible across
      // threads.
      val localConstructor: Constructor<PositionVideo> = this.constructorRef ?:
          PositionVideo::class.java.getDeclaredConstructor(Double::class.javaObjectType,
          Int::class.javaObjectType, Double::class.javaObjectType, Long::class.javaObjectType,
          Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      // For {"percent":0.5} the mask is 0xfffffffe, so index, location and updated_at get 0, 0.0
      // and 0.
      return localConstructor.newInstance(
          percent,
          index,
          location,
          updated_at,
          mask0,
          null
      )
  }

  override fun toJson(writer: JsonWriter, value_: PositionVideo?) {
      if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("percent")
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
