/*
 * Reads and writes ErrorResponse as a JSON object with a single errors array, handing each element
 * to the adapter Moshi supplies for List<ErrorDataResponse>. Unknown keys are skipped. A missing
 * errors key leaves the list at its declared empty default through a cached reflective
 * constructor.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ErrorResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ErrorResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("errors")

  private val nullableListOfErrorDataResponseAdapter:
      JsonAdapter<List<ErrorDataResponse>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
      ErrorDataResponse::class.java), emptySet(), "errors")

  @Volatile
  private var constructorRef: Constructor<ErrorResponse>? = null

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("ErrorResponse").append(')')
    }

  override fun fromJson(reader: JsonReader): ErrorResponse {
    var errors: List<ErrorDataResponse>? = null
    // Bit 0 stays set until errors is read; a key that is present clears it even when its value is
    // null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // There is no null check here, so an explicit JSON null keeps errors null instead of
          // falling back to the empty list.
          errors = nullableListOfErrorDataResponseAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // When the key is present, the value read, null included, is passed straight through.
    if (mask0 == 0xfffffffe.toInt()) {
      return ErrorResponse(
          errors = errors
      )
    } else {
      // When the key is absent, the mask stays -1, which tells the defaults constructor to use
      // emptyList(); the reflective lookup is cached for later calls.
      val localConstructor = this.constructorRef ?:
          ErrorResponse::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          errors,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ErrorResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("errors")
    nullableListOfErrorDataResponseAdapter.toJson(writer, value_.errors)
    writer.endObject()
  }
}
