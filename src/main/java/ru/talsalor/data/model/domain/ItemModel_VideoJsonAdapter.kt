/*
 * Converts ItemModel.Video to and from a JSON object with the keys year, duration and progress,
 * passing each value to the Moshi adapter for its type. fromJson accepts the keys in any order,
 * skips unknown ones and rejects an explicit null. It records in a bit mask which fields were
 * present. If all three were present it calls the primary constructor; otherwise it calls, by
 * reflection, the constructor that takes the mask, so missing fields get their Kotlin defaults.
 * toJson always writes all three keys in a fixed order.
 */
package ru.talsalor.data.model.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class ItemModel_VideoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ItemModel.Video>() {
  private val options: JsonReader.Options = JsonReader.Options.of("year", "duration", "progress")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "year")

  private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.java, emptySet(),
      "duration")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "progress")

  @Volatile
  private var constructorRef: Constructor<ItemModel.Video>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("ItemModel.Video").append(')') }

  override fun fromJson(reader: JsonReader): ItemModel.Video {
    var year: Int? = 0
    var duration: Float? = 0F
    var progress: Double? = 0.0
    // Bits 0, 1 and 2 start set and are cleared when year, duration and progress are read. For
    // example, reading only year leaves 0xfffffffe.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            year = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("year", "year",
                reader)
            mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
            duration = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("duration",
                "duration", reader)
            mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
            progress = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("progress",
                "progress", reader)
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
    // The mask equals 0xfffffff8 only when all three bits were cleared, meaning every field came
    // from the JSON.
    if (mask0 == 0xfffffff8.toInt()) {
      return ItemModel.Video(
        year = year!!,
        duration = duration!!,
        progress = progress!!
      )
    } else {
      // The constructor is looked up once and then reused through constructorRef; two threads
      // arriving together may each look it up.
      val localConstructor = constructorRef ?: ItemModel.Video::class.java.getDeclaredConstructor(
          Int::class.javaPrimitiveType, Float::class.javaPrimitiveType, Double::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        constructorRef = it
      }
      // Each bit still set in mask makes the constructor use the default for that argument instead
      // of the placeholder zero passed here.
      return localConstructor.newInstance(
        year,
        duration,
        progress,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ItemModel.Video?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("year")
    intAdapter.toJson(writer, value_.year)
    writer.name("duration")
    floatAdapter.toJson(writer, value_.duration)
    writer.name("progress")
    doubleAdapter.toJson(writer, value_.progress)
    writer.endObject()
  }
}
