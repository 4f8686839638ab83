/*
 * Reads and writes ItemModel.Document as a Moshi JSON object with the keys "year" and
 * "paperPages", both Int and both handled by one Int adapter. fromJson clears a mask bit per key
 * read. When both keys are present it calls the constructor directly; otherwise it uses a
 * reflected Kotlin default-argument constructor so that the missing field takes its default.
 * toJson always writes both keys.
 */
package ru.talsalor.data.model.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class ItemModel_DocumentJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ItemModel.Document>() {
    private val options: JsonReader.Options = JsonReader.Options.of("year", "paperPages")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "year")

    @Volatile
    private var constructorRef: Constructor<ItemModel.Document>? = null


    override fun fromJson(reader: JsonReader): ItemModel.Document {
        var year: Int? = 0
        var paperPages: Int? = 0
        // Bit 0 stands for "year" and bit 1 for "paperPages"; an empty object leaves mask0 at -1,
        // so both fields take their defaults.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    year = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("year", "year", reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    paperPages = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("paperPages",
                        "paperPages", reader)
                    mask0 = mask0 and 0x2.inv()
                }
            }
        }
        reader.endObject()
        // Only 0xfffffffc, with both bits clear, takes the direct path; reading just "paperPages"
        // gives 0xfffffffd.
        return if (mask0 == 0xfffffffc.toInt()) {
            ItemModel.Document(
                year = year!!,
                paperPages = paperPages!!,
            )
        } else {
            // Cached after the first lookup; @Volatile makes the stored reference visible across
            // threads.
            val localConstructor: Constructor<ItemModel.Document> = this.constructorRef ?:
                ItemModel.Document::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            localConstructor.newInstance(
                year,
                paperPages,
                mask0,
                null
            )
        }
    }

    /**
     * A null value throws; nullSafe() is needed to write nullable values.
     */
    override fun toJson(writer: JsonWriter, value_: ItemModel.Document?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("year")
        intAdapter.toJson(writer, value_.year)
        writer.name("paperPages")
        intAdapter.toJson(writer, value_.paperPages)
        writer.endObject()
    }

    /**
     * Capacity 40 is the exact text length: 21 + 18 + 1.
     */
    override fun toString(): String = buildString(40) {
            append("GeneratedJsonAdapter(").append("ItemModel.Document").append(')')
        }
}
