/*
 * Maps StatisticsDataRequest to and from a JSON object with the keys datetime, duration and
 * progress. None of the three has a default, so fromJson requires every key. A JSON null fails at
 * once with the key's name, and a missing key fails after the object is closed. The nested
 * progress object is read and written by whatever adapter the given Moshi supplies for
 * StatisticsProgress, so its rules are decided there.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class StatisticsDataRequestJsonAdapter(moshi: Moshi) : JsonAdapter<StatisticsDataRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("datetime", "duration",
            "progress")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "datetime")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "duration")
    private val statisticsProgressAdapter: JsonAdapter<StatisticsProgress> =
            moshi.adapter(StatisticsProgress::class.java, emptySet(), "progress")

    /**
     * 43 is the exact length of the result: the 21-character prefix, the 21-character type name
     * and the closing parenthesis.
     */
    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("StatisticsDataRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): StatisticsDataRequest {
        var datetime: String? = null
        var duration: Int? = null
        var progress: StatisticsProgress? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's position in options, or -1 for any name not listed; a
            // repeated key overwrites the earlier value.
            when (reader.selectName(options)) {
                0 -> datetime = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("datetime", "datetime", reader)
                1 -> duration = intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("duration", "duration", reader)
                2 -> progress = statisticsProgressAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("progress", "progress", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue discards a whole nested object or array, so unknown keys of any
                    // shape are passed over.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return StatisticsDataRequest(
            datetime = datetime ?: throw Util.missingProperty("datetime", "datetime", reader),
            duration = duration ?: throw Util.missingProperty("duration", "duration", reader),
            progress = progress ?: throw Util.missingProperty("progress", "progress", reader)
        )
    }

    /**
     * A null value is rejected here; callers that need null written out must wrap the adapter with
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: StatisticsDataRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("datetime")
        stringAdapter.toJson(writer, value.datetime)
        writer.name("duration")
        intAdapter.toJson(writer, value.duration)
        writer.name("progress")
        statisticsProgressAdapter.toJson(writer, value.progress)
        writer.endObject()
    }
}
