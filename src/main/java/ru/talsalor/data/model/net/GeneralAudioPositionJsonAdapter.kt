/*
 * Reads and writes GeneralAudioPosition as a JSON object with one key, position, and hands the
 * nested value to the PositionAudio adapter that Moshi supplies. Unknown keys are skipped. A null
 * or missing position fails the read, so a successful result always holds a value.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GeneralAudioPositionJsonAdapter(moshi: Moshi) : JsonAdapter<GeneralAudioPosition>() {
    private val options: JsonReader.Options = JsonReader.Options.of("position")
    private val positionAudioAdapter: JsonAdapter<PositionAudio> =
            moshi.adapter(PositionAudio::class.java, emptySet(), "position")

    /**
     * The capacity of 42 is 21 + 20 + 1, the exact length of the text.
     */
    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("GeneralAudioPosition").append(')')
    }

    override fun fromJson(reader: JsonReader): GeneralAudioPosition {
        var position: PositionAudio? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null throws at once; if the key repeats, the last value wins.
                0 -> position = positionAudioAdapter.fromJson(reader) ?: throw Util.unexpectedNull("position",
                        "position", reader)
            }
        }
        reader.endObject()
        // This check runs after endObject, so a position key that is absent is reported as a
        // missing property.
        return GeneralAudioPosition(
                position = position ?: throw Util.missingProperty("position", "position", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: GeneralAudioPosition?) {
        // Null input throws; wrap the adapter with nullSafe() to allow it.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("position")
        positionAudioAdapter.toJson(writer, value_.position)
        writer.endObject()
    }
}
