/*
 * Converts GeneralHybridPosition to and from a JSON object with exactly one required "position"
 * key, and delegates the nested PositionHybrid to the adapter obtained from Moshi. Reading ignores
 * unknown keys and rejects both a null value and an absent key.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GeneralHybridPositionJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<GeneralHybridPosition>() {
    private val options: JsonReader.Options = JsonReader.Options.of("position")

    private val positionHybridAdapter: JsonAdapter<PositionHybrid> =
        moshi.adapter<PositionHybrid>(PositionHybrid::class.java, emptySet(), "position")

    /**
     * The capacity of 43 is the exact length: 21 characters of prefix, 21 of class name and 1
     * closing parenthesis.
     */
    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("GeneralHybridPosition").append(')')
    }

    override fun fromJson(reader: JsonReader): GeneralHybridPosition {
        var position: PositionHybrid? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> position = positionHybridAdapter.fromJson(reader) ?: throw Util.unexpectedNull("position", "position", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the name and the value keeps the reader on the next key; a
                    // nested object or array under an unknown key is skipped whole.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return GeneralHybridPosition(
            position = position ?: throw Util.missingProperty("position", "position", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: GeneralHybridPosition?) {
        // A null value is refused here, so callers that may write null must use the nullSafe
        // wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("position")
        positionHybridAdapter.toJson(writer, value_.position)
        writer.endObject()
    }
}
