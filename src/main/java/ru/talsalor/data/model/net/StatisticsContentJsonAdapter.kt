/*
 * Converts StatisticsContent to and from a flat JSON object with three numeric keys. While
 * reading, it records in a bit mask whether the two keys that have defaults appeared. If both
 * appeared, it calls the plain constructor. If either is absent, it calls the Kotlin
 * default-argument constructor, which it looks up by reflection and caches. contents_percent has
 * no default, so it must always be present and non-null. Writing emits all three keys in fixed
 * order.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class StatisticsContentJsonAdapter(moshi: Moshi) : JsonAdapter<StatisticsContent>() {
    private val options: JsonReader.Options = JsonReader.Options.of("contents_id",
            "contents_index", "contents_percent")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "contents_id")
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
            "contents_percent")

    @Volatile
    private var constructorRef: Constructor<StatisticsContent>? = null

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("StatisticsContent").append(')')
    }

    override fun fromJson(reader: JsonReader): StatisticsContent {
        var contentsId: Int? = null
        // Preset to 0 so the later non-null cast holds even when the key is absent; in that case
        // the set mask bit makes the constructor ignore this value.
        contentsId = 0
        var contentsIndex: Int? = null
        contentsIndex = 0
        var contentsPercent: Double? = null
        // Bit cleared for every defaulted property that was present in the JSON.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    contentsId = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("contents_id", "contents_id", reader)
                    // Bit 0 stands for contents_id and bit 1 for contents_index.
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    contentsIndex = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("contents_index", "contents_index", reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    contentsPercent = doubleAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("contents_percent", "contents_percent", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // When both keys are present, -1 with bits 0 and 1 cleared equals 3.inv(), which is -4. If
        // only contents_index is present, the mask is -1 and 2.inv() = -3, so bit 0 stays set and
        // the else branch runs.
        if (mask0 == 3.inv()) {
            return StatisticsContent(
                contents_id = contentsId as Int,
                contents_index = contentsIndex as Int,
                contents_percent = contentsPercent ?: throw
                        Util.missingProperty("contents_percent", "contents_percent", reader)
            )
        } else {
            // The parameter types match the constructor Kotlin generates for default arguments:
            // the three properties, then an Int mask, then the marker type.
            val localConstructor: Constructor<StatisticsContent> = this.constructorRef ?:
                    StatisticsContent::class.java.getDeclaredConstructor(
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Double::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also { this.constructorRef = it }
            // For each set bit in mask0, the constructor uses the declared default 0 for that
            // parameter; the trailing null fills the marker slot.
            return localConstructor.newInstance(contentsId, contentsIndex,
                    contentsPercent ?: throw Util.missingProperty("contents_percent",
                    "contents_percent", reader), mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: StatisticsContent?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("contents_id")
        intAdapter.toJson(writer, value.contents_id)
        writer.name("contents_index")
        intAdapter.toJson(writer, value.contents_index)
        writer.name("contents_percent")
        doubleAdapter.toJson(writer, value.contents_percent)
        writer.endObject()
    }
}
