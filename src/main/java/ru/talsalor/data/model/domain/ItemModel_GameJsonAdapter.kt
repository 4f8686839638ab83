/*
 * Converts ItemModel.Game to and from a JSON object holding a single "url" string, read and
 * written through Moshi's String adapter. fromJson records in a bitmask whether "url" appeared. It
 * then uses either the plain constructor or Kotlin's defaults constructor, which is found by
 * reflection and cached in constructorRef. toJson always writes the one field.
 */
package ru.talsalor.data.model.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.collections.emptySet

internal class ItemModel_GameJsonAdapter(moshi: Moshi) : JsonAdapter<ItemModel.Game>() {
  private val options: JsonReader.Options = JsonReader.Options.of("url")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "url")

  @Volatile
  private var constructorRef: Constructor<ItemModel.Game>? = null

  override fun toString(): String = "GeneratedJsonAdapter(" + "ItemModel.Game" + ")"

  override fun fromJson(reader: JsonReader): ItemModel.Game {
    var url: String? = null
    // Bit 0 stands for url and starts set. Reading url clears it, so a bit still set tells the
    // defaults constructor to substitute that parameter's default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffe means url was read, so the plain constructor is enough. With no url the mask
    // stays -1 and the reflective path runs.
    if (mask0 == 0xfffffffe.toInt()) {
      return ItemModel.Game(url as String)
    } else {
      var localConstructorRef = constructorRef
      if (localConstructorRef == null) {
        localConstructorRef = ItemModel.Game::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        constructorRef = localConstructorRef
      }
      return localConstructorRef.newInstance(url, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: ItemModel.Game?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.endObject()
  }
}
