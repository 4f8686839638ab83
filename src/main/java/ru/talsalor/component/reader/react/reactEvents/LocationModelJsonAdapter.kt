/*
 * Reads and writes LocationModel as a JSON object with the keys location, cfi and chapterNumber,
 * passing each value to a Moshi adapter for its type. fromJson records in a bitmask which keys
 * appeared. If all three appeared it calls the constructor directly; otherwise it calls Kotlin's
 * defaults constructor through reflection, so missing fields take their declared defaults.
 * Explicit JSON nulls are rejected rather than defaulted.
 */
package ru.talsalor.component.reader.react.reactEvents

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * JsonAdapter для [LocationModel].
 */
class LocationModelJsonAdapter(moshi: Moshi) : JsonAdapter<LocationModel>() {
    /**
     * The key order fixes the indices that selectName returns: 0, 1 and 2 map to the branches
     * below, and -1 means an unknown key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("location", "cfi",
            "chapterNumber")

    /**
     * The reflective constructor is cached after first use; concurrent first calls only repeat the
     * lookup and store the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<LocationModel>? = null

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType!!,
            emptySet(), "location")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "cfi")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!,
            emptySet(), "chapterNumber")

    override fun toString(): String = buildString(35) {
            append("GeneratedJsonAdapter(").append("LocationModel").append(')') }

    override fun fromJson(reader: JsonReader): LocationModel {
        var location: Double? = 0.0
        var cfi: String? = null
        var chapterNumber: Int? = 0
        // All bits start set, and reading a key clears its bit (bit 0 location, bit 1 cfi, bit 2
        // chapterNumber). A duplicate key only overwrites the earlier value.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // location
                    location = doubleAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("location", "location", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    // cfi
                    cfi = stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("cfi", "cfi", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    // chapterNumber
                    chapterNumber = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("chapterNumber", "chapterNumber", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffff8 means the three low bits are cleared, so every value was read and the !!
        // casts hold. Example: if only cfi is present, mask0 is 0xfffffffd, and its set bits 0 and
        // 2 make the defaults constructor use the defaults for location and chapterNumber,
        // ignoring the placeholder values 0.0 and 0.
        return if (mask0 == 0xfffffff8.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            LocationModel(
                location = location!!,
                cfi = cfi!!,
                chapterNumber = chapterNumber!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            (this.constructorRef ?:
                    LocationModel::class.java.getDeclaredConstructor(Double::class.javaPrimitiveType,
                    String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }).newInstance(
                    location, cfi, chapterNumber, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: LocationModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("location")
        doubleAdapter.toJson(writer, value_.location)
        writer.name("cfi")
        stringAdapter.toJson(writer, value_.cfi)
        writer.name("chapterNumber")
        intAdapter.toJson(writer, value_.chapterNumber)
        writer.endObject()
    }
}
