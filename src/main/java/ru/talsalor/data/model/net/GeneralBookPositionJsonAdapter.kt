/*
 * Converts GeneralBookPosition to and from a one-key JSON object, position, and uses Moshi's
 * PositionBook adapter for the nested object. Other keys are skipped without being read. The read
 * fails if position is null or absent, so the result always carries a book position.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GeneralBookPositionJsonAdapter(moshi: Moshi) : JsonAdapter<GeneralBookPosition>() {
    private val options: JsonReader.Options = JsonReader.Options.of("position")
    private val positionBookAdapter: JsonAdapter<PositionBook> =
            moshi.adapter(PositionBook::class.java, emptySet(), "position")

    /**
     * 41 is 21 + 19 + 1, the exact length of the returned text.
     */
    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("GeneralBookPosition").append(')')
    }

    override fun fromJson(reader: JsonReader): GeneralBookPosition {
        var position: PositionBook? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null throws unexpectedNull right away; a repeated key replaces the
                // earlier value.
                0 -> position = positionBookAdapter.fromJson(reader) ?: throw Util.unexpectedNull("position",
                        "position", reader)
            }
        }
        reader.endObject()
        // The reader has already passed the end of the object here, so an absent key is reported
        // as missing.
        return GeneralBookPosition(
                position = position ?: throw Util.missingProperty("position", "position", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: GeneralBookPosition?) {
        // Writing null is refused; nullSafe() wraps the adapter to emit JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("position")
        positionBookAdapter.toJson(writer, value_.position)
        writer.endObject()
    }
}
