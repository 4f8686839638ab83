/*
 * Reads and writes TestDetailDataResponse as a JSON object with keys id, top_info, bottom_info and
 * questions. Each value goes through an adapter taken from the Moshi instance at construction.
 * fromJson gathers values into locals and records in mask0 which keys appeared. When all four are
 * present it calls the constructor directly; otherwise it calls the Kotlin defaults constructor by
 * reflection, so absent properties take their defaults. toJson writes the same four keys in a
 * fixed order.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TestDetailDataResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TestDetailDataResponse>() {
    /**
     * Each name's position is the index selectName returns, so the when branches 0 to 3 depend on
     * this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "top_info", "bottom_info",
            "questions")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "id")

    /**
     * Shared by top_info and bottom_info.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "top_info")

    private val nullableListOfTestQuestionDataResponseAdapter: JsonAdapter<List<TestQuestionDataResponse>?>
            = moshi.adapter(Types.newParameterizedType(List::class.java,
            TestQuestionDataResponse::class.java), emptySet(), "questions")

    /**
     * Filled after the first reflective lookup; concurrent first calls may each look it up, and
     * either result is kept.
     */
    @Volatile
    private var constructorRef: Constructor<TestDetailDataResponse>? = null

    override fun toString(): String = buildString(44) {
            append("GeneratedJsonAdapter(").append("TestDetailDataResponse").append(')') }

    override fun fromJson(reader: JsonReader): TestDetailDataResponse {
        reader.beginObject()
        // Starts with every bit set, and each key read clears its own bit, from bit 0 for id to
        // bit 3 for questions. A repeated key overwrites the value without changing the mask.
        var mask0 = -1
        var id: Int? = null
        var top_info: String? = null
        var bottom_info: String? = null
        var questions: List<TestQuestionDataResponse>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null is stored and clears the bit, so null reaches the
                    // object instead of the default.
                    id = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    top_info = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    bottom_info = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    questions = nullableListOfTestQuestionDataResponseAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // True only when the low four bits are all clear. For input with just id and questions,
        // mask0 ends as 0xfffffff6, so the reflective path runs and bits 1 and 2 select defaults
        // for top_info and bottom_info.
        if (mask0 == 0xfffffff0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return TestDetailDataResponse(
                id = id,
                top_info = top_info,
                bottom_info = bottom_info,
                questions = questions
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<TestDetailDataResponse> =
                this.constructorRef ?:
                        TestDetailDataResponse::class.java.getDeclaredConstructor(Int::class.javaObjectType,
                        String::class.java, String::class.java, List::class.java,
                        Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER)
                        .also { this.constructorRef = it }
            // The trailing null fills the marker parameter.
            return localConstructor.newInstance(
                id,
                top_info,
                bottom_info,
                questions,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: TestDetailDataResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        nullableIntAdapter.toJson(writer, value_.id)
        writer.name("top_info")
        nullableStringAdapter.toJson(writer, value_.top_info)
        writer.name("bottom_info")
        nullableStringAdapter.toJson(writer, value_.bottom_info)
        writer.name("questions")
        nullableListOfTestQuestionDataResponseAdapter.toJson(writer, value_.questions)
        writer.endObject()
    }
}
