/*
 * Converts NoteDataRequest to and from a JSON object with content, position and style keys, all
 * handled by one String adapter. Reading records which keys were seen in a bit mask. It then uses
 * the plain constructor if all three were present, or Kotlin's default-arguments constructor so
 * that missing keys take the class defaults. Writing emits all three keys in a fixed order.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class NoteDataRequestJsonAdapter(moshi: Moshi) : JsonAdapter<NoteDataRequest>() {
  /**
   * selectName returns the index of a matched key in this list, which is what the when branches in
   * fromJson switch on.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("content", "position", "style")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "content")

  @Volatile
  private var constructorRef: Constructor<NoteDataRequest>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("NoteDataRequest").append(')') }

  override fun fromJson(reader: JsonReader): NoteDataRequest {
    var content: String? = null
    var position: String? = null
    var style: String? = null
    // Bits 1, 2 and 4 are cleared as content, position and style are read; a JSON null for any of
    // them throws rather than clearing its bit.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          content = stringAdapter.fromJson(reader)
          if (content == null) {
            throw Util.unexpectedNull("content", "content", reader)
          }
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          position = stringAdapter.fromJson(reader)
          if (position == null) {
            throw Util.unexpectedNull("position", "position", reader)
          }
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          style = stringAdapter.fromJson(reader)
          if (style == null) {
            throw Util.unexpectedNull("style", "style", reader)
          }
          mask0 = mask0 and 4.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -8 is -1 with the low three bits cleared, meaning every key was seen; if only content
    // arrived, mask0 is -2 and the else branch runs.
    if (mask0 == -8) {
      return NoteDataRequest(
        content = content!!,
        position = position!!,
        style = style!!
      )
    } else {
      // Found by reflection once, then cached in constructorRef; set bits in the mask make it use
      // defaults, so the null locals for missing keys are ignored.
      val localConstructor: Constructor<NoteDataRequest> = this.constructorRef ?:
          NoteDataRequest::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          content,
          position,
          style,
          mask0,
          null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: NoteDataRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("content")
    stringAdapter.toJson(writer, value_.content)
    writer.name("position")
    stringAdapter.toJson(writer, value_.position)
    writer.name("style")
    stringAdapter.toJson(writer, value_.style)
    writer.endObject()
  }
}
