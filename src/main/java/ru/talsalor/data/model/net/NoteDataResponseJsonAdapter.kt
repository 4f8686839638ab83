/*
 * Converts NoteDataResponse to and from a JSON object with seven keys, choosing an Int, String,
 * nullable String or nullable position adapter for each field. Reading clears one mask bit per key
 * seen; id, item_id, content and created_at reject JSON null, while name, position and style keep
 * it. The mask then selects either the plain constructor or Kotlin's default-arguments
 * constructor, which fills missing keys with the class defaults. Writing emits all seven keys in a
 * fixed order.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class NoteDataResponseJsonAdapter(moshi: Moshi) : JsonAdapter<NoteDataResponse>() {
  private val options: JsonReader.Options =
      JsonReader.Options.of("id", "item_id", "name", "content", "position", "style", "created_at")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "item_id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "name")

  private val nullableBookElementPositionDataResponseAdapter:
      JsonAdapter<BookElementPositionDataResponse?> =
      moshi.adapter(BookElementPositionDataResponse::class.java, emptySet(), "position")

  @Volatile
  private var constructorRef: Constructor<NoteDataResponse>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("NoteDataResponse").append(')') }

  override fun fromJson(reader: JsonReader): NoteDataResponse {
    // Starts at 0 rather than null so a primitive int can be passed to the reflective constructor;
    // when the key is absent, the set bit makes the constructor use its own default instead.
    var id: Int? = 0
    var item_id: String? = null
    var name: String? = null
    var content: String? = null
    var position: BookElementPositionDataResponse? = null
    var style: String? = null
    var created_at: String? = null
    // Bits 1 through 0x40 follow the order of the keys in options.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = intAdapter.fromJson(reader)
          if (id == null) {
            throw Util.unexpectedNull("id", "id", reader)
          }
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          item_id = stringAdapter.fromJson(reader)
          if (item_id == null) {
            throw Util.unexpectedNull("item_id", "item_id", reader)
          }
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          // There is no null check here: an explicit null clears bit 4 and yields a null name,
          // whereas an absent key leaves the bit set and the default empty string applies.
          name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          content = stringAdapter.fromJson(reader)
          if (content == null) {
            throw Util.unexpectedNull("content", "content", reader)
          }
          mask0 = mask0 and 8.inv()
        }
        4 -> {
          position = nullableBookElementPositionDataResponseAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          style = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          created_at = stringAdapter.fromJson(reader)
          if (created_at == null) {
            throw Util.unexpectedNull("created_at", "created_at", reader)
          }
          mask0 = mask0 and 0x40.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -128 is -1 with the low seven bits cleared; a payload lacking only style keeps bit 0x20 set,
    // gives -96 and goes to the else branch.
    if (mask0 == -128) {
      return NoteDataResponse(
        id = id!!,
        item_id = item_id!!,
        name = name,
        content = content!!,
        position = position,
        style = style,
        created_at = created_at!!
      )
    } else {
      // Found by reflection once and cached in constructorRef; the mask and a null marker are
      // passed after the seven field arguments.
      val localConstructor: Constructor<NoteDataResponse> = this.constructorRef ?:
          NoteDataResponse::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          String::class.java, String::class.java, String::class.java,
          BookElementPositionDataResponse::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      return localConstructor.newInstance(
          id,
          item_id,
          name,
          content,
          position,
          style,
          created_at,
          mask0,
          null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: NoteDataResponse?) {
    // Accepts only non-null values; callers that need null support wrap the adapter with
    // nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("item_id")
    stringAdapter.toJson(writer, value_.item_id)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("content")
    stringAdapter.toJson(writer, value_.content)
    writer.name("position")
    nullableBookElementPositionDataResponseAdapter.toJson(writer, value_.position)
    writer.name("style")
    nullableStringAdapter.toJson(writer, value_.style)
    writer.name("created_at")
    stringAdapter.toJson(writer, value_.created_at)
    writer.endObject()
  }
}
