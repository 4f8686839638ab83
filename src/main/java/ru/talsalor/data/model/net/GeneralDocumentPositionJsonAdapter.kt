/*
 * Reads and writes GeneralDocumentPosition as a JSON object with one required "position" key, and
 * hands the nested value to the PositionDocument adapter that Moshi supplies. fromJson keeps the
 * field in a local variable while it reads, skips unknown keys, and builds the result only after
 * the object is closed. toJson writes the same single key.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GeneralDocumentPositionJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<GeneralDocumentPosition>() {
    private val options: JsonReader.Options = JsonReader.Options.of("position")

    private val positionDocumentAdapter: JsonAdapter<PositionDocument> =
        moshi.adapter<PositionDocument>(PositionDocument::class.java, emptySet(), "position")

    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("GeneralDocumentPosition").append(')')
    }

    override fun fromJson(reader: JsonReader): GeneralDocumentPosition {
        var position: PositionDocument? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for position throws here rather than being stored; if the key
                // appears twice, the last value wins.
                0 -> position = positionDocumentAdapter.fromJson(reader) ?: throw Util.unexpectedNull("position", "position", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An object without a position key ends here with a missing-property exception that names
        // the reader path.
        return GeneralDocumentPosition(
            position = position ?: throw Util.missingProperty("position", "position", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: GeneralDocumentPosition?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("position")
        positionDocumentAdapter.toJson(writer, value_.position)
        writer.endObject()
    }
}
