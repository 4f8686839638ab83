/*
 * Converts RelatedItemResponse to and from a JSON object with the keys id, type and is_summary.
 * fromJson records which keys appeared in a three-bit mask. Unless all three did, it builds the
 * object by reflection through the constructor that supplies defaults, and caches that constructor
 * for later calls. toJson always writes all three keys.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RelatedItemResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RelatedItemResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "type", "is_summary")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "is_summary")

  @Volatile
  private var constructorRef: Constructor<RelatedItemResponse>? = null

  /**
   * 41 is the exact length of the built text: 21 + 19 + 1.
   */
  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("RelatedItemResponse").append(')') }

  override fun fromJson(reader: JsonReader): RelatedItemResponse {
    // Placeholders keep the primitive slots non-null for the reflective call. type may stay null
    // because it is a reference parameter whose bit stays set.
    var id: Int? = 0
    var type: String? = null
    var isSummary: Boolean? = false
    // Bits 0, 1 and 2 mark id, type and is_summary. Each starts set and is cleared when its key is
    // read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          // A JSON null for any of these keys fails here instead of falling back to the default.
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          isSummary = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("is_summary",
              "is_summary", reader)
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
    // 0xfffffff8 is -1 with the low three bits cleared. Example: JSON holding only id gives the
    // mask 0xfffffffe, so type and is_summary take their declared defaults.
    if (mask0 == 0xfffffff8.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return RelatedItemResponse(
          id = id as Int,
          type = type as String,
          is_summary = isSummary as Boolean
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (with DefaultConstructorMarker)
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<RelatedItemResponse> = this.constructorRef ?:
          RelatedItemResponse::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          String::class.java, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          id,
          type,
          isSummary,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: RelatedItemResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("is_summary")
    booleanAdapter.toJson(writer, value_.is_summary)
    writer.endObject()
  }
}
