/*
 * Converts ChildDataResponse to and from JSON objects with Moshi. fromJson reads each known key
 * through a per-type adapter and records in a bitmask which keys appeared. It then builds the
 * object directly, or through the Kotlin defaults constructor so that absent keys take their
 * declared defaults. toJson writes all four keys in a fixed order.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused")
class ChildDataResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ChildDataResponse>() {
  /**
   * The order here fixes the indices selectName returns in fromJson: 0 is id, 1 is name, 2 is
   * alias and 3 is is_multiple; any other key gives -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "alias",
      "is_multiple")


  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")


  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")


  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "alias")


  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "is_multiple")

  /**
   * Holds the defaults constructor, looked up on first use and then reused; concurrent first calls
   * may each look it up, but they store the same constructor.
   */
  @Volatile
  private var constructorRef: Constructor<ChildDataResponse>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("ChildDataResponse").append(')') }


  override fun fromJson(reader: JsonReader): ChildDataResponse {
    var id: Int? = 0
    var name: String? = null
    var alias: String? = null
    var is_multiple: Boolean? = null
    // Each set low bit means "use the default" for one parameter, and reading a key clears its
    // bit, so the mask starts with every bit set.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
              reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          // An explicit JSON null is kept as null and still clears the bit, whereas an absent key
          // yields the default "".
          alias = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          is_multiple = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0x8.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The mask equals this only when bits 0x1 to 0x8 are all cleared, that is, when all four keys
    // were present. For example, a missing "alias" leaves 0x4 set, so mask0 is 0xfffffff4 and the
    // reflective path fills alias with "".
    return if (mask0 == 0xfffffff0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      ChildDataResponse(
          id = id!!,
          name = name!!,
          alias = alias,
          is_multiple = is_multiple
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<ChildDataResponse> = this.constructorRef ?:
          ChildDataResponse::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
              String::class.java, String::class.java, Boolean::class.javaObjectType,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            this.constructorRef = it
          }
      localConstructor.newInstance(
          id,
          name,
          alias,
          is_multiple,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ChildDataResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("alias")
    nullableStringAdapter.toJson(writer, value_.alias)
    writer.name("is_multiple")
    nullableBooleanAdapter.toJson(writer, value_.is_multiple)
    writer.endObject()
  }
}
