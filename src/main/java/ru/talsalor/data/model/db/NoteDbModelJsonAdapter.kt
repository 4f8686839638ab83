/*
 * Converts a NoteDbModel to and from a JSON object with Moshi. The constructor takes one Moshi
 * adapter per value type, and every field of that type shares it. fromJson accepts keys in any
 * order and keeps each value in a nullable local. It then builds the model and throws if any
 * constructor field never arrived. date is handled apart from the others: it is assigned after
 * construction and only when present. toJson writes all nineteen keys in one fixed order, and
 * fromJson can read that output back.
 */
package ru.talsalor.data.model.db

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class NoteDbModelJsonAdapter(moshi: Moshi) : JsonAdapter<NoteDbModel>() {

    /**
     * selectName returns a key's position in this list, or -1 if the key is not in it. Each index
     * must match its branch in fromJson's when. A new key is appended here and gets a new branch
     * with the next number. Reordering the list without renumbering the branches sends values into
     * the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("bookId",
            "chapterName",
            "id",
            "location",
            "createdTime",
            "chapterNumber",
            "chapterPercent",
            "topElementXPath",
            "cfi",
            "serverId",
            "text",
            "name",
            "startContainerXPath",
            "endContainerXPath",
            "startOffset",
            "endOffset",
            "highlightColor",
            "isDelayedForEvernote",
            "date")

    /**
     * The name argument is just the first property that uses this adapter. The same Int adapter
     * also reads and writes id, chapterNumber, serverId, startOffset, endOffset and
     * highlightColor.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "bookId")

    /**
     * Shared by every String field, date included.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "chapterName")

    /**
     * Shared by location and chapterPercent.
     */
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java,
            emptySet(), "location")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
            "createdTime")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "isDelayedForEvernote")

    override fun toString(): String = StringBuilder(33).append("GeneratedJsonAdapter(").append("NoteDbModel").append(')').toString()

    /**
     * Reads one JSON object and rejects explicit nulls. Missing keys are caught only after
     * endObject, so a bad value fails at its key while a missing key fails only at the end.
     */
    override fun fromJson(reader: JsonReader): NoteDbModel {
        // Each local stays null until its key is read. If a key appears twice, the later value
        // overwrites the earlier one and no error is raised.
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
        var text: String? = null
        var name: String? = null
        var startContainerXPath: String? = null
        var endContainerXPath: String? = null
        var startOffset: Int? = null
        var endOffset: Int? = null
        var highlightColor: Int? = null
        var isDelayedForEvernote: Boolean? = null
        var date: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null throws unexpectedNull right here. So {"bookId": null}
                // fails at once, while an object with no bookId key gets through the loop and
                // fails later with missingProperty.
                0 -> bookId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bookId", "bookId", reader)
                1 -> chapterName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("chapterName", "chapterName", reader)
                2 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                3 -> location = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("location", "location", reader)
                4 -> createdTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdTime", "createdTime", reader)
                5 -> chapterNumber = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("chapterNumber", "chapterNumber", reader)
                6 -> chapterPercent = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("chapterPercent", "chapterPercent", reader)
                7 -> topElementXPath = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("topElementXPath", "topElementXPath", reader)
                8 -> cfi = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cfi", "cfi", reader)
                9 -> serverId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("serverId", "serverId", reader)
                10 -> text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text", reader)
                11 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                12 -> startContainerXPath = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startContainerXPath", "startContainerXPath", reader)
                13 -> endContainerXPath = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("endContainerXPath", "endContainerXPath", reader)
                14 -> startOffset = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startOffset", "startOffset", reader)
                15 -> endOffset = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("endOffset", "endOffset", reader)
                16 -> highlightColor = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("highlightColor", "highlightColor", reader)
                17 -> isDelayedForEvernote = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isDelayedForEvernote", "isDelayedForEvernote", reader)
                // date also rejects an explicit null, even though a missing date is allowed. So
                // after this loop date is either a real string or absent.
                18 -> date = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("date", "date", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace, so the reader is left after this object for the caller.
        reader.endObject()
        // The checks run in argument order and stop at the first missing field. For example, an
        // object lacking both "cfi" and "text" reports only cfi. date is not a constructor
        // argument and is never required.
        return NoteDbModel(
                bookId = bookId ?: throw Util.missingProperty("bookId", "bookId", reader),
                chapterName = chapterName ?: throw Util.missingProperty("chapterName",
                "chapterName", reader),
                id = id ?: throw Util.missingProperty("id", "id", reader),
                location = location ?: throw Util.missingProperty("location", "location",
                reader),
                createdTime = createdTime ?: throw Util.missingProperty("createdTime",
                "createdTime", reader),
                chapterNumber = chapterNumber ?: throw Util.missingProperty("chapterNumber",
                "chapterNumber", reader),
                chapterPercent = chapterPercent ?: throw Util.missingProperty("chapterPercent",
                "chapterPercent", reader),
                topElementXPath = topElementXPath ?: throw
                Util.missingProperty("topElementXPath", "topElementXPath", reader),
                cfi = cfi ?: throw Util.missingProperty("cfi", "cfi", reader),
                serverId = serverId ?: throw Util.missingProperty("serverId", "serverId",
                reader),
                text = text ?: throw Util.missingProperty("text", "text", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                startContainerXPath = startContainerXPath ?: throw
                Util.missingProperty("startContainerXPath", "startContainerXPath", reader),
                endContainerXPath = endContainerXPath ?: throw
                Util.missingProperty("endContainerXPath", "endContainerXPath", reader),
                startOffset = startOffset ?: throw Util.missingProperty("startOffset",
                "startOffset", reader),
                endOffset = endOffset ?: throw Util.missingProperty("endOffset", "endOffset",
                reader),
                highlightColor = highlightColor ?: throw
                Util.missingProperty("highlightColor", "highlightColor", reader),
                isDelayedForEvernote = isDelayedForEvernote ?: throw
                Util.missingProperty("isDelayedForEvernote", "isDelayedForEvernote",
                        reader)
        ).also {
            // If the JSON had no date key, the object keeps whatever date the constructed model
            // already holds. Otherwise the parsed string replaces it.
            it.date = date ?: it.date
        }
    }

    /**
     * Rejects a null model with a NullPointerException instead of writing JSON null. Callers
     * needing nullable output must use nullSafe(), as the message says.
     */
    override fun toJson(writer: JsonWriter, value_: NoteDbModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written unconditionally, in the same order as options. Adding a field means
        // adding a name/value pair here as well as in options and fromJson.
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
        writer.name("text")
        stringAdapter.toJson(writer, value_.text)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("startContainerXPath")
        stringAdapter.toJson(writer, value_.startContainerXPath)
        writer.name("endContainerXPath")
        stringAdapter.toJson(writer, value_.endContainerXPath)
        writer.name("startOffset")
        intAdapter.toJson(writer, value_.startOffset)
        writer.name("endOffset")
        intAdapter.toJson(writer, value_.endOffset)
        writer.name("highlightColor")
        intAdapter.toJson(writer, value_.highlightColor)
        // The Boolean goes through booleanAdapter like the other fields, so it is written as a
        // JSON boolean.
        writer.name("isDelayedForEvernote")
        booleanAdapter.toJson(writer, value_.isDelayedForEvernote)
        // date is written last and read back through the same stringAdapter. This lets a round
        // trip restore it after construction.
        writer.name("date")
        stringAdapter.toJson(writer, value_.date)
        writer.endObject()
    }
}
