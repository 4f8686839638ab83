/*
 * Converts FileDataResponse to and from JSON objects with Moshi. fromJson matches each key by its
 * index in options and reads the value with the adapter for that field's type. It records which
 * fields it has seen by clearing one bit per field in mask0. If all ten fields are present, it
 * calls the primary constructor directly. Otherwise it reflectively calls the constructor that
 * fills in default values, passing the mask so that missing fields get their declared defaults,
 * and it caches that constructor. toJson always writes all ten fields in a fixed order.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FileDataResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FileDataResponse>() {
  /**
   * The position of each name here is the index that selectName returns in fromJson, and index i
   * matches bit 1 shl i in mask0, so reordering or adding a name means renumbering both the
   * branches and the bits.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "file_types_id", "name",
      "title", "secured", "duration", "size", "width", "height", "download_link")

  /**
   * A single Int adapter serves id, file_types_id, width and height.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "title")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "secured")

  private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.java, emptySet(),
      "duration")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "size")

  @Volatile
  private var constructorRef: Constructor<FileDataResponse>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("FileDataResponse").append(')')
  }

  /**
   * A JSON null for any non-nullable field throws through Util.unexpectedNull, while title and
   * secured accept null. If a key appears twice, its last value wins.
   */
  override fun fromJson(reader: JsonReader): FileDataResponse {
    var id: Int? = 0
    var file_types_id: Int? = 0
    var name: String? = null
    var title: String? = null
    var secured: Boolean? = null
    var duration: Float? = 0f
    var size: Long? = 0L
    var width: Int? = 0
    var height: Int? = 0
    var download_link: String? = null
    // All bits start set, and reading field i clears bit i. Example: a JSON object with only id
    // and name clears bits 0 and 2, so -1 and 1.inv() and 4.inv() gives 0xFFFFFFFA.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
            mask0 = mask0 and 0x1.inv()
        }
        1 -> {
            file_types_id = intAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("file_types_id", "file_types_id", reader)
            mask0 = mask0 and 0x2.inv()
        }
        2 -> {
            name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
                reader)
            mask0 = mask0 and 0x4.inv()
        }
        3 -> {
            title = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0x8.inv()
        }
        4 -> {
            secured = nullableBooleanAdapter.fromJson(reader)
            mask0 = mask0 and 0x10.inv()
        }
        5 -> {
            duration = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("duration",
                "duration", reader)
            mask0 = mask0 and 0x20.inv()
        }
        6 -> {
            size = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("size", "size", reader)
            mask0 = mask0 and 0x40.inv()
        }
        7 -> {
            width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width", "width",
                reader)
            mask0 = mask0 and 0x80.inv()
        }
        8 -> {
            height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height", "height",
                reader)
            mask0 = mask0 and 0x100.inv()
        }
        9 -> {
            download_link = stringAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("download_link", "download_link", reader)
            mask0 = mask0 and 0x200.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffc00 is -1 with its low ten bits cleared, which means every field was read. In that
    // case each non-nullable local was set to a non-null value, so the !! and as casts cannot
    // fail.
    if (mask0 == 0xfffffc00.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return FileDataResponse(
          id!!,
          file_types_id!!,
          name as String,
          title,
          secured,
          duration!!,
          size!!,
          width!!,
          height!!,
          download_link as String
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<FileDataResponse> =
          this.constructorRef ?:
          FileDataResponse::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, String::class.java, String::class.java,
          Boolean::class.javaObjectType, Float::class.javaPrimitiveType, Long::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // The next-to-last argument, mask0, tells the defaults constructor which parameters to
      // replace with their declared defaults, and null fills the marker parameter. The locals of
      // missing fields still hold their starting values of 0 or null, which are ignored wherever a
      // bit is still set.
      return localConstructor.newInstance(
      id,
      file_types_id,
      name,
      title,
      secured,
      duration,
      size,
      width,
      height,
      download_link,
      mask0,
      null
      )
    }
  }

  /**
   * A null object is rejected instead of being written as JSON null, but the nullable title and
   * secured can still be written as null.
   */
  override fun toJson(writer: JsonWriter, value_: FileDataResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("file_types_id")
    intAdapter.toJson(writer, value_.file_types_id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("secured")
    nullableBooleanAdapter.toJson(writer, value_.secured)
    writer.name("duration")
    floatAdapter.toJson(writer, value_.duration)
    writer.name("size")
    longAdapter.toJson(writer, value_.size)
    writer.name("width")
    intAdapter.toJson(writer, value_.width)
    writer.name("height")
    intAdapter.toJson(writer, value_.height)
    writer.name("download_link")
    stringAdapter.toJson(writer, value_.download_link)
    writer.endObject()
  }
}
