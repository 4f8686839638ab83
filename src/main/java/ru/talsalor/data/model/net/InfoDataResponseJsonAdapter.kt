/*
 * Converts between JSON objects and InfoDataResponse with Moshi. fromJson matches each key against
 * a fixed option list and reads it with a nullable adapter, clearing that key's bit in a mask. It
 * then calls the plain constructor, or, when any key was absent, a reflectively found
 * default-arguments constructor that fills in the missing fields. toJson writes all five keys in
 * the same order.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class InfoDataResponseJsonAdapter(moshi: Moshi) : JsonAdapter<InfoDataResponse>() {

  /**
   * The index order here must match the when branches in fromJson; for example, "duration" is
   * index 2 and bit 0x4.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("title",
      "isbn",
      "duration",
      "paper_pages",
      "sub_type")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "title")

  private val nullableFloatAdapter: JsonAdapter<Float?> = moshi.adapter(Float::class.javaObjectType,
      emptySet(), "duration")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "paper_pages")

  /**
   * Looked up on first need and cached; concurrent first calls may each look it up, and either
   * result may be stored.
   */
  @Volatile
  private var constructorRef: Constructor<InfoDataResponse>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("InfoDataResponse").append(')') }

  override fun fromJson(reader: JsonReader): InfoDataResponse? {
    var title: String? = null
    var isbn: String? = null
    var duration: Float? = null
    var paperPages: Int? = null
    var subType: String? = null
    // Starts with every bit set; any of the low five bits still set tells the constructor to use
    // that field's default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null still clears the bit, so the field stays null instead of taking
        // its default.
        0 -> { title = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0x0000_0001.inv() }
        1 -> { isbn = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0x0000_0002.inv() }
        2 -> { duration = nullableFloatAdapter.fromJson(reader)
            mask0 = mask0 and 0x0000_0004.inv() }
        3 -> { paperPages = nullableIntAdapter.fromJson(reader)
            mask0 = mask0 and 0x0000_0008.inv() }
        4 -> { subType = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0x0000_0010.inv() }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All five fields were present, so no defaults are needed
    if (mask0 == 0xffffffe0.toInt()) {
      return InfoDataResponse(title, isbn, duration, paperPages, subType)
    }
    val localConstructor: Constructor<InfoDataResponse> = this.constructorRef ?:
        InfoDataResponse::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        Float::class.javaObjectType, Int::class.javaObjectType, String::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    // For example, a body with only title leaves mask0 at 0xfffffffe, so the other fields become
    // "", 0F, 0 and "full".
    return localConstructor.newInstance(title, isbn, duration, paperPages, subType, mask0, null)
  }

  override fun toJson(writer: JsonWriter, value_: InfoDataResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)

    writer.name("isbn")
    nullableStringAdapter.toJson(writer, value_.isbn)

    writer.name("duration")
    nullableFloatAdapter.toJson(writer, value_.duration)

    writer.name("paper_pages")
    nullableIntAdapter.toJson(writer, value_.paper_pages)

    writer.name("sub_type")
    nullableStringAdapter.toJson(writer, value_.sub_type)

    writer.endObject()
  }
}
