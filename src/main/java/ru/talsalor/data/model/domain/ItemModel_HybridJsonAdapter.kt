/*
 * Converts ItemModel.Hybrid to and from a JSON object with year, key, time, progress and
 * paperPages. One Int adapter serves year and paperPages, and one String adapter serves key and
 * time. fromJson fills locals in whatever order the names arrive and clears one mask bit per field
 * read. It then builds the object directly, or through Kotlin's defaults constructor, which is
 * looked up once by reflection and kept in constructorRef. toJson writes all five fields in a
 * fixed order.
 */
package ru.talsalor.data.model.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.collections.emptySet

internal class ItemModel_HybridJsonAdapter(moshi: Moshi) : JsonAdapter<ItemModel.Hybrid>() {
  private val options: JsonReader.Options = JsonReader.Options.of("year", "key", "time", "progress",
      "paperPages")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "year")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "key")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "progress")

  @Volatile
  private var constructorRef: Constructor<ItemModel.Hybrid>? = null

  override fun toString(): String = "GeneratedJsonAdapter(" + "ItemModel.Hybrid" + ")"

  override fun fromJson(reader: JsonReader): ItemModel.Hybrid {
    // Numeric locals start at zero rather than null because the reflective call below unboxes them
    // into primitive parameters, and a null there would throw.
    var year: Int? = 0
    var key: String? = null
    var time: String? = null
    var progress: Double? = 0.0
    var paperPages: Int? = 0
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the option's index, so cases 0 to 4 map to bits 0 to 4 of mask0. A name
      // repeated in the input keeps only its last value, and a JSON null for any field throws.
      when (reader.selectName(options)) {
        0 -> {
          year = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("year", "year", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          key = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          time = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("time", "time",
              reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          progress = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("progress",
              "progress", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          paperPages = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("paperPages",
              "paperPages", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe0 has the five low bits cleared, meaning every field was read. Example: an object
    // with only year and key leaves mask0 at 0xfffffffc, so the constructor call asks Kotlin to
    // substitute defaults for time, progress and paperPages.
    if (mask0 == 0xffffffe0.toInt()) {
      return ItemModel.Hybrid(year!!, key as String, time as String, progress!!, paperPages!!)
    } else {
      var localConstructorRef = constructorRef
      if (localConstructorRef == null) {
        // The sixth int parameter is the mask itself, and the marker type keeps this signature
        // apart from any ordinary constructor.
        localConstructorRef = ItemModel.Hybrid::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType, String::class.java, String::class.java, Double::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        constructorRef = localConstructorRef
      }
      return localConstructorRef.newInstance(year, key, time, progress, paperPages, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: ItemModel.Hybrid?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("year")
    intAdapter.toJson(writer, value_.year)
    writer.name("key")
    stringAdapter.toJson(writer, value_.key)
    writer.name("time")
    stringAdapter.toJson(writer, value_.time)
    writer.name("progress")
    doubleAdapter.toJson(writer, value_.progress)
    writer.name("paperPages")
    intAdapter.toJson(writer, value_.paperPages)
    writer.endObject()
  }
}
