/*
 * Converts StatisticsProgress to and from a JSON object with the keys item_percent and contents,
 * passing each value to a Moshi adapter built once in the constructor. fromJson reads the names in
 * any order, records in a bit mask which values arrived, and then calls either the primary
 * constructor or a default-argument constructor found by reflection and cached in constructorRef.
 * toJson always writes both keys in a fixed order.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class StatisticsProgressJsonAdapter(
    moshi: Moshi
) : JsonAdapter<StatisticsProgress>() {
    private val options: JsonReader.Options =
            JsonReader.Options.of("item_percent", "contents")

    private val nullableDoubleAdapter: JsonAdapter<Double?> =
            moshi.adapter(Double::class.javaObjectType, emptySet(), "item_percent")

    private val listOfStatisticsContentAdapter: JsonAdapter<List<StatisticsContent>> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            StatisticsContent::class.java), emptySet(), "contents")

    @Volatile
    private var constructorRef: Constructor<StatisticsProgress>? = null

    override fun toString(): String = buildString(40) {
            append("GeneratedJsonAdapter(").append("StatisticsProgress").append(')') }

    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): StatisticsProgress {
        var item_percent: Double? = null
        var contents: List<StatisticsContent>? = null
        // Every bit starts set, and a cleared bit marks a parameter that was read, so it must not
        // take its default. Only bit 1 (contents) is ever cleared in this method.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> item_percent = this.nullableDoubleAdapter.fromJson(reader)
                1 -> {
                    // An explicit JSON null for contents throws here, while a missing key leaves
                    // contents null and sends the code to the default-argument branch below.
                    contents =
                        listOfStatisticsContentAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("contents", "contents", reader)

                    mask0 = mask0 and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        // Example: when contents is present, -1 and 0xfffffffd gives 0xfffffffd, so the primary
        // constructor runs. When contents is absent, the mask stays -1 and the reflective branch
        // runs.
        if (mask0 == 0xfffffffd.toInt()) {
            return StatisticsProgress(
                item_percent,
                contents!!
            )
        } else {
            val localConstructor: Constructor<StatisticsProgress> =
                this.constructorRef ?:
                StatisticsProgress::class.java.getDeclaredConstructor(Double::class.javaObjectType,
                    List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            // The synthetic constructor takes the values, then the mask whose set bits select
            // defaults, then a marker slot that is passed as null.
            return localConstructor.newInstance(
                item_percent,
                contents,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: StatisticsProgress?) {
        // A null value is rejected rather than written, so callers who need null output wrap this
        // adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("item_percent")
        this.nullableDoubleAdapter.toJson(writer, value_.item_percent)
        writer.name("contents")
        this.listOfStatisticsContentAdapter.toJson(writer, value_.contents)
        writer.endObject()
    }
}
