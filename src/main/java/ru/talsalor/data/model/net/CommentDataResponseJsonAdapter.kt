/*
 * Converts CommentDataResponse to and from JSON objects with Moshi and hands the nested author
 * object to its own adapter. fromJson tracks present keys in a bitmask and uses the Kotlin
 * defaults constructor when id or text is absent. Author has no default, so it must appear. toJson
 * writes id, author and text in that order.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused")
class CommentDataResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CommentDataResponse>() {
  /**
   * selectName returns 0, 1 or 2 in this order, and -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "author", "text")


  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")


  private val authorDataResponseAdapter: JsonAdapter<AuthorDataResponse> =
      moshi.adapter(AuthorDataResponse::class.java, emptySet(), "author")


  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "text")

  @Volatile
  private var constructorRef: Constructor<CommentDataResponse>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("CommentDataResponse").append(')') }


  override fun fromJson(reader: JsonReader): CommentDataResponse {
    var id: Int? = 0
    var author: AuthorDataResponse? = null
    var text: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask0 = mask0 and 0x1.inv()
        }
        // No mask bit is cleared here: author has no default, so bit 0x2 stays set but is never
        // read as "use default".
        1 -> {
          author = authorDataResponseAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("author", "author", reader)
        }
        2 -> {
          text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text", reader)
          mask0 = mask0 and 0x4.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffa has every bit set except 0x1 and 0x4, so it matches only when both id and text
    // were read. For example, JSON without "text" gives 0xfffffffe, and the reflective path
    // supplies "" for text. In both branches a missing author throws missingProperty before any
    // object is built.
    return if (mask0 == 0xfffffffa.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      CommentDataResponse(
          id = id!!,
          author = author ?: throw Util.missingProperty("author", "author", reader),
          text = text!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<CommentDataResponse> = this.constructorRef ?:
          CommentDataResponse::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          AuthorDataResponse::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
          id,
          author ?: throw Util.missingProperty("author", "author", reader),
          text,
          mask0,
           null
      )
    }
  }

  /**
   * A null value is rejected here, so callers that need to write null must wrap this adapter, as
   * the message says.
   */
  override fun toJson(writer: JsonWriter, value_: CommentDataResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("author")
    authorDataResponseAdapter.toJson(writer, value_.author)
    writer.name("text")
    stringAdapter.toJson(writer, value_.text)
    writer.endObject()
  }
}
