/*
 * Reads and writes ItemModel.Book as a Moshi JSON object with the keys "year", "key", "progress"
 * and "paperPages". fromJson clears one mask bit per key found. With all four keys it calls the
 * constructor directly; otherwise it uses a Kotlin default-argument constructor, looked up once
 * and cached, so absent fields get their declared defaults. toJson always writes all four keys in
 * that order.
 */
package ru.talsalor.data.model.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class ItemModel_BookJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ItemModel.Book>() {
    private val options: JsonReader.Options = JsonReader.Options.of("year", "key", "progress",
            "paperPages")

    /**
     * Shared by "year" and "paperPages", since both are Int fields.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "year")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(),
            "key")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter<Double>(Double::class.java,
            emptySet(), "progress")

    @Volatile
    private var constructorRef: Constructor<ItemModel.Book>? = null


    override fun fromJson(reader: JsonReader): ItemModel.Book {
        var year: Int? = 0
        var key: String? = null
        var progress: Double? = 0.0
        var paperPages: Int? = 0
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unmatched names are skipped together with their whole value, including
                    // nested objects or arrays.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    year = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("year", "year", reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    // A JSON null for any field throws a data error naming the field and the
                    // reader path instead of using the default.
                    key = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key", reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    progress = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("progress", "progress", reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    paperPages = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("paperPages",
                        "paperPages", reader)
                    mask0 = mask0 and 0x8.inv()
                }
            }
        }
        reader.endObject()
        // 0xfffffff0 has the low four bits clear, which happens only when every key was read; for
        // example, a body without "progress" leaves 0xfffffff4 and takes the reflective path.
        return if (mask0 == 0xfffffff0.toInt()) {
            ItemModel.Book(
                year = year!!,
                key = key!!,
                progress = progress!!,
                paperPages = paperPages!!,
            )
        } else {
            // The parameter types are the four fields, then the Int mask, then Moshi's marker
            // class for Kotlin's DefaultConstructorMarker, and newInstance passes null for that
            // marker.
            val localConstructor: Constructor<ItemModel.Book> = this.constructorRef ?:
                ItemModel.Book::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                    String::class.java, Double::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            localConstructor.newInstance(
                year,
                key,
                progress,
                paperPages,
                mask0,
                null
            )
        }
    }

    /**
     * A null value throws; wrapping this adapter with nullSafe() writes JSON null instead.
     */
    override fun toJson(writer: JsonWriter, value_: ItemModel.Book?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("year")
        intAdapter.toJson(writer, value_.year)
        writer.name("key")
        stringAdapter.toJson(writer, value_.key)
        writer.name("progress")
        doubleAdapter.toJson(writer, value_.progress)
        writer.name("paperPages")
        intAdapter.toJson(writer, value_.paperPages)
        writer.endObject()
    }

    /**
     * Capacity 36 is the exact text length: 21 + 14 + 1.
     */
    override fun toString(): String = buildString(36) {
            append("GeneratedJsonAdapter(").append("ItemModel.Book").append(')')
        }
}
