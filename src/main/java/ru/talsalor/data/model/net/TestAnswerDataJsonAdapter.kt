/*
 * Converts TestAnswerData to and from a JSON object with the keys id, sort and text. fromJson
 * records each key it sees in a three-bit mask. It builds the object directly when all three keys
 * appeared. Otherwise it uses the defaults constructor found by reflection and cached in
 * constructorRef, so absent keys get the data class defaults. toJson always writes all three keys.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TestAnswerDataJsonAdapter(moshi: Moshi) : JsonAdapter<TestAnswerData>() {

    /**
     * The index selectName returns comes from this order, so it must match the when branches in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "sort", "text")

    /**
     * Shared by id and sort, both of which are read as non-null Ints.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "text")

    @Volatile
    private var constructorRef: Constructor<TestAnswerData>? = null

    override fun toString(): String = buildString(
        capacity = 36
    ) {
        append("GeneratedJsonAdapter(").append("TestAnswerData").append(')')
    }

    override fun fromJson(reader: JsonReader): TestAnswerData? {
        var id: Int = 0
        var sort: Int = 0
        var text: String? = null
        // Bit 0 stands for id, bit 1 for sort and bit 2 for text; a cleared bit means that key was
        // read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Skips the unknown key and its whole value so parsing continues at the next
                    // key.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("id", "id", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    sort = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("sort", "sort", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    // An explicit JSON null keeps text null, while a missing key gives the default
                    // empty string.
                    text = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffffff8 means all three low bits are cleared, so every key was present.
        return if (mask0 == 0xfffffff8.toInt()) {
            TestAnswerData(
                id = id,
                sort = sort,
                text = text
            )
        } else {
            // Example: {"id":5,"text":"a"} leaves bit 1 set (mask0 is 0xfffffffa), so the defaults
            // constructor gives sort its default 0 while id and text come from the JSON.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<TestAnswerData> = constructorRef ?:
                    TestAnswerData::class.java.getDeclaredConstructor(
                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                        String::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also { constructorRef = it }
            localConstructor.newInstance(
                id,
                sort,
                text,
                mask0,
                /* DefaultConstructorMarker */ null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: TestAnswerData?) {
        // Non-null only; wrap the adapter with nullSafe() to write null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("sort")
        intAdapter.toJson(writer, value_.sort)
        writer.name("text")
        nullableStringAdapter.toJson(writer, value_.text)
        writer.endObject()
    }
}
