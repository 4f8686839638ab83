/*
 * Handles GeneralCoursePosition as a JSON object with only the key position, and delegates the
 * nested value to the PositionCourse adapter that Moshi provides. Unrecognised keys are ignored.
 * Both a null and an absent position raise an error, so every returned object has a course
 * position.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GeneralCoursePositionJsonAdapter(moshi: Moshi) : JsonAdapter<GeneralCoursePosition>() {
    private val options: JsonReader.Options = JsonReader.Options.of("position")
    private val positionCourseAdapter: JsonAdapter<PositionCourse> =
            moshi.adapter(PositionCourse::class.java, emptySet(), "position")

    /**
     * The capacity of 43 matches 21 + 21 + 1 characters of output.
     */
    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("GeneralCoursePosition").append(')')
    }

    override fun fromJson(reader: JsonReader): GeneralCoursePosition {
        var position: PositionCourse? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit null throws here; if position appears twice, the later value is
                // kept.
                0 -> position = positionCourseAdapter.fromJson(reader) ?: throw Util.unexpectedNull("position",
                        "position", reader)
            }
        }
        reader.endObject()
        // Runs after the whole object has been consumed, so a key that never appeared raises
        // missingProperty.
        return GeneralCoursePosition(
                position = position ?: throw Util.missingProperty("position", "position", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: GeneralCoursePosition?) {
        // Null is not written; use nullSafe() to emit JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("position")
        positionCourseAdapter.toJson(writer, value_.position)
        writer.endObject()
    }
}
