/*
 * Converts NoteStyle objects to and from a JSON object with one "hex_color" string key, using
 * Moshi's streaming reader and writer. fromJson records in a bitmask whether the key appeared,
 * then builds the object either through the plain constructor or through a cached reflective
 * default-arguments constructor; toJson always writes the key.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class NoteStyleJsonAdapter(moshi: Moshi) : JsonAdapter<NoteStyle>() {

  private val options: JsonReader.Options = JsonReader.Options.of("hex_color")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "hex_color")

  @Volatile
  private var constructorRef: Constructor<NoteStyle>? = null

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("NoteStyle").append(')')
    }

  override fun fromJson(reader: JsonReader): NoteStyle {
    var hex_color: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // A JSON null for hex_color throws instead of being stored, and a repeated key simply
            // overwrites the earlier value.
            hex_color = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hex_color",
                "hex_color", reader)
            mask0 = mask0 and (1 shl 0).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // mask0 starts with every bit set and reading hex_color clears bit 0, so 0xfffffffe means the
    // key was present; otherwise the default-arguments constructor gets the mask, whose set bit 0
    // marks hex_color as not supplied.
    if (mask0 == 0xfffffffe.toInt()) {
        return NoteStyle(hex_color as String)
    } else {
      // The reflective lookup runs only while the cache is empty; @Volatile makes the stored
      // reference visible to other threads.
      val localConstructor: Constructor<NoteStyle> = this.constructorRef ?:
          NoteStyle::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(hex_color, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: NoteStyle?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("hex_color")
    stringAdapter.toJson(writer, value_.hex_color)
    writer.endObject()
  }
}
