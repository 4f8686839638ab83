/*
 * Converts TapLinkModel to and from a JSON object whose only field is "src", and Moshi's String
 * adapter handles the string itself. While reading, mask0 records whether "src" appeared. The
 * object is then built directly, or, if "src" was missing, through the Kotlin defaults
 * constructor, which is found by reflection and cached in constructorRef. Writing always emits
 * "src", even when it holds the empty default.
 */
package ru.talsalor.component.reader.react.reactEvents

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TapLinkModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TapLinkModel>() {
  private val options: JsonReader.Options = JsonReader.Options.of("src")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "src")

  @Volatile
  private var constructorRef: Constructor<TapLinkModel>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("TapLinkModel").append(')') }

  override fun fromJson(reader: JsonReader): TapLinkModel {
    reader.beginObject()
    // If the name never appears, this null reaches the defaults constructor, which ignores it
    // because bit 0 of mask0 is still set and uses the empty-string default instead.
    var src: String? = null
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          src = stringAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("src", "src", reader)
          mask0 = mask0 and 0x1.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown names and their values are skipped as a whole, so {"src":"a","x":1} still
          // reads as src "a".
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      TapLinkModel(
          src = src as String
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<TapLinkModel> = this.constructorRef ?:
          TapLinkModel::class.java.getDeclaredConstructor(String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          // The cache write is not synchronized, so concurrent first reads may each look up the
          // constructor, and the volatile field keeps whichever one assigns last.
          this.constructorRef = it }
      localConstructor.newInstance(
          src,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: TapLinkModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("src")
    stringAdapter.toJson(writer, value_.src)
    writer.endObject()
  }
}
