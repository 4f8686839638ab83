/*
 * Converts BookmarkDbModel to and from a JSON object with Moshi. Reading walks the object's keys,
 * matches each against a fixed name table, and stores the decoded value in a local nullable
 * variable. Once the object ends, it builds the model, failing if any constructor field was
 * missing, and then sets date, because date is not a constructor parameter. Writing emits every
 * field, date included, in the same order as the name table.
 */
package ru.talsalor.data.model.db

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BookmarkDbModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BookmarkDbModel>() {
  /**
   * The position in this list is the index selectName returns, and the when branches in fromJson
   * rely on it, so reordering names here means reordering those branches too.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("bookId", "chapterName", "id",
      "location", "createdTime", "chapterNumber", "chapterPercent", "topElementXPath", "cfi",
      "serverId", "date")

  /**
   * Keeps one adapter per value type and shares it across every field of that type; serverId, for
   * example, reuses this Int adapter.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "bookId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "chapterName")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "location")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "createdTime")

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("BookmarkDbModel").append(')')
    }

  override fun fromJson(reader: JsonReader): BookmarkDbModel {
    var bookId: Int? = null
    var chapterName: String? = null
    var id: Int? = null
    var location: Double? = null
    var createdTime: Long? = null
    var chapterNumber: Int? = null
    var chapterPercent: Double? = null
    var topElementXPath: String? = null
    var cfi: String? = null
    var serverId: Int? = null
    var date: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives the index of a known key, or -1. A key seen twice keeps its last value,
      // since each branch simply overwrites the variable.
      when (reader.selectName(options)) {
        // A JSON null for any field, date included, throws at once rather than being treated as
        // absent.
        0 -> bookId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bookId", "bookId",
            reader)
        1 -> chapterName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("chapterName",
            "chapterName", reader)
        2 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        3 -> location = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("location",
            "location", reader)
        4 -> createdTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdTime",
            "createdTime", reader)
        5 -> chapterNumber = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("chapterNumber",
            "chapterNumber", reader)
        6 -> chapterPercent = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("chapterPercent",
            "chapterPercent", reader)
        7 -> topElementXPath = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("topElementXPath",
            "topElementXPath", reader)
        8 -> cfi = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cfi", "cfi", reader)
        9 -> serverId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("serverId",
            "serverId", reader)
        10 -> date = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("date", "date",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // selectName leaves an unmatched name unread, so both the name and its value are
          // consumed here to reach the next key; in {"extra":5,"bookId":1}, extra and 5 are
          // dropped.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Every field except date must have appeared, and a missing one throws; named arguments are
    // checked in the order written, so {"bookId":1} fails at chapterName.
    return BookmarkDbModel(
        bookId = bookId ?: throw Util.missingProperty("bookId", "bookId", reader),
        chapterName = chapterName ?: throw Util.missingProperty("chapterName", "chapterName",
            reader),
        id = id ?: throw Util.missingProperty("id", "id", reader),
        location = location ?: throw Util.missingProperty("location", "location", reader),
        createdTime = createdTime ?: throw Util.missingProperty("createdTime", "createdTime",
            reader),
        chapterNumber = chapterNumber ?: throw Util.missingProperty("chapterNumber", "chapterNumber",
            reader),
        chapterPercent = chapterPercent ?: throw Util.missingProperty("chapterPercent",
            "chapterPercent", reader),
        topElementXPath = topElementXPath ?: throw Util.missingProperty("topElementXPath",
            "topElementXPath", reader),
        cfi = cfi ?: throw Util.missingProperty("cfi", "cfi", reader),
        serverId = serverId ?: throw Util.missingProperty("serverId", "serverId", reader)
    ).apply {
      // When date was absent, the model keeps its own default of an empty string.
      this.date = date ?: this.date
    }
  }

  override fun toJson(writer: JsonWriter, value_: BookmarkDbModel?) {
    if (value_ == null) {
      // Null is rejected rather than written as JSON null.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Writes all eleven keys every time, so the output supplies every key that fromJson requires.
    writer.beginObject()
    writer.name("bookId")
    intAdapter.toJson(writer, value_.bookId)
    writer.name("chapterName")
    stringAdapter.toJson(writer, value_.chapterName)
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("location")
    doubleAdapter.toJson(writer, value_.location)
    writer.name("createdTime")
    longAdapter.toJson(writer, value_.createdTime)
    writer.name("chapterNumber")
    intAdapter.toJson(writer, value_.chapterNumber)
    writer.name("chapterPercent")
    doubleAdapter.toJson(writer, value_.chapterPercent)
    writer.name("topElementXPath")
    stringAdapter.toJson(writer, value_.topElementXPath)
    writer.name("cfi")
    stringAdapter.toJson(writer, value_.cfi)
    writer.name("serverId")
    intAdapter.toJson(writer, value_.serverId)
    writer.name("date")
    stringAdapter.toJson(writer, value_.date)
    writer.endObject()
  }
}
