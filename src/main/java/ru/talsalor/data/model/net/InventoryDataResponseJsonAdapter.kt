/*
 * Converts between JSON objects and InventoryDataResponse with Moshi. Each known key that is read
 * clears a bit in a mask. A missing key leaves its bit set, so a reflectively found
 * default-arguments constructor supplies 0 for id or an empty string for type.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class InventoryDataResponseJsonAdapter(moshi: Moshi) : JsonAdapter<InventoryDataResponse>() {

  private val options: JsonReader.Options = JsonReader.Options.of("id", "type")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  @Volatile
  private var constructorRef: Constructor<InventoryDataResponse>? = null

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("InventoryDataResponse").append(')') }

  override fun fromJson(reader: JsonReader): InventoryDataResponse? {
    var id: Int? = 0
    var type: String? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null here throws through Util.unexpectedNull instead of falling back to the
        // default 0; the same holds for type.
        0 -> { id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
            reader)
            mask0 = mask0 and 0x0000_0001.inv() }
        1 -> { type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
            "type", reader)
            mask0 = mask0 and 0x0000_0002.inv() }
        -1 -> {
          // Keys other than id and type are skipped.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both fields were present, so no defaults are needed
    if (mask0 == 0xfffffffc.toInt()) {
      return InventoryDataResponse(id!!, type as String)
    }
    // For example, a body with only id leaves mask0 at 0xfffffffd, so bit 1 tells the constructor
    // to use "" for type.
    val localConstructor: Constructor<InventoryDataResponse> = this.constructorRef ?:
        InventoryDataResponse::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    return localConstructor.newInstance(id, type, mask0, null)
  }

  override fun toJson(writer: JsonWriter, value_: InventoryDataResponse?) {
    // A null value throws rather than being written; wrapping the adapter with nullSafe() writes
    // JSON null instead.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)

    writer.name("type")
    stringAdapter.toJson(writer, value_.type)

    writer.endObject()
  }
}
