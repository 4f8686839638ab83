/*
 * Reads and writes ItemModel.Audio as a Moshi JSON object with the keys "year" and "duration".
 * fromJson tracks which keys appeared in a bit mask. It uses the plain constructor when both keys
 * were present, or else a reflected Kotlin default-argument constructor so that missing fields get
 * their declared defaults. toJson always writes both keys.
 */
package ru.talsalor.data.model.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class ItemModel_AudioJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ItemModel.Audio>() {
    private val options: JsonReader.Options = JsonReader.Options.of("year", "duration")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "year")

    private val floatAdapter: JsonAdapter<Float> =
        moshi.adapter<Float>(Float::class.java, emptySet(), "duration")

    @Volatile
    private var constructorRef: Constructor<ItemModel.Audio>? = null


    override fun fromJson(reader: JsonReader): ItemModel.Audio {
        var year: Int? = 0
        var duration: Float? = 0.0f
        // All bits start set, and reading a field clears its bit, so any bit still set marks a
        // parameter that must take its default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null throws here rather than falling back to the default, and a
                    // repeated key overwrites the earlier value.
                    year = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("year", "year", reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    duration = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("duration", "duration", reader)
                    mask0 = mask0 and 0x2.inv()
                }
            }
        }
        reader.endObject()
        // 0xfffffffc has only bits 0 and 1 clear, so this branch needs both keys; with only "year"
        // read, mask0 is 0xfffffffe and the else branch runs.
        return if (mask0 == 0xfffffffc.toInt()) {
            ItemModel.Audio(
                year = year!!,
                duration = duration!!,
            )
        } else {
            // Looked up on the first decode that lacks a key, then cached; @Volatile makes the
            // stored reference visible to other threads.
            val localConstructor: Constructor<ItemModel.Audio> = this.constructorRef ?:
                ItemModel.Audio::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                    Float::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            localConstructor.newInstance(
                year,
                duration,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ItemModel.Audio?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("year")
        intAdapter.toJson(writer, value_.year)
        writer.name("duration")
        floatAdapter.toJson(writer, value_.duration)
        writer.endObject()
    }

    /**
     * Capacity 37 is the exact text length: 21 + 15 + 1.
     */
    override fun toString(): String = buildString(37) {
            append("GeneratedJsonAdapter(").append("ItemModel.Audio").append(')')
        }
}
