/*
 * Converts ErrorDataResponse to and from a JSON object with the keys code and error. Reading
 * matches names against the prepared options, skips unknown keys and marks each key it sees in a
 * bitmask. Afterwards the mask picks either the plain constructor or a cached reflective one that
 * lets the data class defaults fill absent keys. Writing always emits both keys.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ErrorDataResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ErrorDataResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("code",
      "error")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "code")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "error")

  @Volatile
  private var constructorRef: Constructor<ErrorDataResponse>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("ErrorDataResponse").append(')')
    }

  override fun fromJson(reader: JsonReader): ErrorDataResponse {
    var code: Int? = 0
    var error: String? = null
    // Bit 0 tracks code and bit 1 tracks error; each starts set and is cleared once its key is
    // read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for either field is rejected with an exception rather than replaced by the
          // default.
          code = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          error = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("error", "error",
              reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // When both keys are read, the mask is -1 & ~1 & ~2 = 0xfffffffc.
    if (mask0 == 0xfffffffc.toInt()) {
      return ErrorDataResponse(
          code = code!!,
          error = error!!
      )
    } else {
      // If error is missing, for instance, only bit 0 is cleared, so the mask is 0xfffffffe, and
      // the constructor taking the mask substitutes an empty string; the lookup runs once and is
      // kept in constructorRef.
      val localConstructor = this.constructorRef ?:
          ErrorDataResponse::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      return localConstructor.newInstance(
          code,
          error,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ErrorDataResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    intAdapter.toJson(writer, value_.code)
    writer.name("error")
    stringAdapter.toJson(writer, value_.error)
    writer.endObject()
  }
}
