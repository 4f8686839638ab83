/*
 * Maps GeneralVideoPosition to a JSON object with a single required "position" key and back,
 * passing the nested PositionVideo through Moshi's adapter for that type. Unknown keys are
 * skipped, and a null or missing position throws.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GeneralVideoPositionJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<GeneralVideoPosition>() {
    private val options: JsonReader.Options = JsonReader.Options.of("position")

    private val positionVideoAdapter: JsonAdapter<PositionVideo> =
        moshi.adapter<PositionVideo>(PositionVideo::class.java, emptySet(), "position")

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("GeneralVideoPosition").append(')')
    }

    override fun fromJson(reader: JsonReader): GeneralVideoPosition {
        var position: PositionVideo? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // selectName returns 0 only for "position"; every other key yields -1.
                0 -> position = positionVideoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("position", "position", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return GeneralVideoPosition(
            position = position ?: throw Util.missingProperty("position", "position", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: GeneralVideoPosition?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("position")
        positionVideoAdapter.toJson(writer, value_.position)
        writer.endObject()
    }
}
