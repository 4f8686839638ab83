/*
 * Converts ContentModel to and from JSON using per-type Moshi delegate adapters. fromJson reads
 * names in any order, skips unknown ones and records in a bitmask which constructor parameters
 * were supplied. If every parameter was seen, it calls the primary constructor directly; otherwise
 * it calls the Kotlin default-argument constructor by reflection so that missing fields take their
 * declared defaults. toJson always writes all seven fields.
 */
package ru.talsalor.data.model.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import ru.talsalor.data.model.db.FileDbModel
import java.lang.reflect.Constructor

class ContentModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ContentModel>() {
  /**
   * The position of each name here is the index that selectName returns, so it must match the when
   * branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "itemId",
      "moduleId", "sort", "title", "duration", "file")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "title")

  private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.java, emptySet(),
      "duration")

  private val nullableFileDbModelAdapter: JsonAdapter<FileDbModel?> = moshi.adapter(FileDbModel::class.java,
      emptySet(), "file")

  @Volatile
  private var constructorRef: Constructor<ContentModel>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("ContentModel").append(')') }

  override fun fromJson(reader: JsonReader): ContentModel {
    var id: Int? = 0
    var itemId: Int? = 0
    var moduleId: Int? = 0
    var sort: Int? = 0
    var title: String? = null
    var duration: Float? = 0f
    var file: FileDbModel? = null
    // Starts with all bits set; each field read clears its bit (bit 0 for id through bit 6 for
    // file), so a set bit means that parameter should take its default.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null for a non-null field raises an error rather than falling back to
          // the default.
          id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask = mask and (1.inv())
        }
        1 -> {
          itemId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("itemId", "itemId",
              reader)
          mask = mask and (1 shl 1).inv()
        }
        2 -> {
          moduleId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("moduleId",
              "moduleId", reader)
          mask = mask and (1 shl 2).inv()
        }
        3 -> {
          sort = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sort", "sort", reader)
          mask = mask and (1 shl 3).inv()
        }
        4 -> {
          title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
              reader)
          mask = mask and (1 shl 4).inv()
        }
        5 -> {
          duration = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("duration",
              "duration", reader)
          mask = mask and (1 shl 5).inv()
        }
        6 -> {
          // File is the only nullable field, so a JSON null is accepted and still counts as
          // supplied.
          file = nullableFileDbModelAdapter.fromJson(reader)
          mask = mask and (1 shl 6).inv()
        }
      }
    }
    reader.endObject()
    // With all seven low bits cleared, -1 becomes 0xffffff80. For example, JSON with only id and
    // title leaves the mask at 0xffffffee, so the default-argument path is taken.
    if (mask == 0xffffff80.toInt()) {
      // All parameters present
      return ContentModel(
        id!!,
        itemId!!,
        moduleId!!,
        sort!!,
        title!!,
        duration!!,
        file
      )
    } else {
      // The default-argument constructor takes the seven fields plus the mask and a marker; fields
      // whose mask bit is still set get their declared defaults, so title becomes an empty string
      // when it is missing.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ContentModel> = constructorRef ?:
          ContentModel::class.java.getDeclaredConstructor(Int::class.java, Int::class.java,
          Int::class.java, Int::class.java, String::class.java, Float::class.javaPrimitiveType,
          FileDbModel::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { constructorRef = it }
      return localConstructor.newInstance(
        id,
        itemId,
        moduleId,
        sort,
        title,
        duration,
        file,
        mask,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ContentModel?) {
    // A null value is not written as JSON null; callers must wrap the adapter with nullSafe to
    // allow it.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("itemId")
    intAdapter.toJson(writer, value_.itemId)
    writer.name("moduleId")
    intAdapter.toJson(writer, value_.moduleId)
    writer.name("sort")
    intAdapter.toJson(writer, value_.sort)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("duration")
    floatAdapter.toJson(writer, value_.duration)
    writer.name("file")
    nullableFileDbModelAdapter.toJson(writer, value_.file)
    writer.endObject()
  }
}
