/*
 * Reads and writes a JSON object whose only known key is "events", and hands the array itself to
 * the list adapter that the given Moshi resolves for StatisticsDataRequest. fromJson scans the
 * object's names, keeps only "events" and builds StatisticEvent after the object is closed; toJson
 * writes that single key back.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class StatisticEventJsonAdapter(moshi: Moshi) : JsonAdapter<StatisticEvent>() {
    private val options: JsonReader.Options = JsonReader.Options.of("events")
    /**
     * The list adapter is built once, in the constructor, and reused for every read and write.
     */
    private val listOfStatisticsDataRequestAdapter: JsonAdapter<List<StatisticsDataRequest>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, StatisticsDataRequest::class.java),
            emptySet(), "events")

    /**
     * The capacity 36 is the exact length of the result: 21 characters for the prefix, 14 for the
     * type name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("StatisticEvent").append(')')
    }

    override fun fromJson(reader: JsonReader): StatisticEvent {
        var events: List<StatisticsDataRequest>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null fails here, while an absent key fails later at
                // construction; if the key repeats, the last value wins.
                0 -> events = listOfStatisticsDataRequestAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("events", "events", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return StatisticEvent(
                events = events ?: throw Util.missingProperty("events", "events", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: StatisticEvent?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("events")
        listOfStatisticsDataRequestAdapter.toJson(writer, value.events)
        writer.endObject()
    }
}
