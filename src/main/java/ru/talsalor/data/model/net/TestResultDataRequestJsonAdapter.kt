/*
 * Converts TestResultDataRequest to and from a JSON object with the keys id and questions, using
 * Moshi adapters for Int and List<AnswerData>. fromJson records in a bitmask which keys were seen.
 * It calls the primary constructor when both keys were seen, and otherwise a reflectively found
 * defaults constructor, so absent fields take the class defaults. toJson writes both keys. The
 * constructor lookup is cached in a field that all calls share.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TestResultDataRequestJsonAdapter(moshi: Moshi) :
    JsonAdapter<TestResultDataRequest>() {

    /**
     * Index 0 is id and index 1 is questions, matching the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "questions"
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.java,
        emptySet(), "id"
    )

    private val listOfAnswerDataAdapter: JsonAdapter<List<AnswerData>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, AnswerData::class.java),
            emptySet(), "questions"
        )

    @Volatile
    private var constructorRef: Constructor<TestResultDataRequest>? = null

    override fun toString(): String {
        // The capacity 43 is the exact length of GeneratedJsonAdapter(TestResultDataRequest): 21 +
        // 21 + 1.
        val stringBuilder = StringBuilder(43)
        stringBuilder.append("GeneratedJsonAdapter(").append("TestResultDataRequest")
            .append(')')
        return stringBuilder.toString()
    }

    override fun fromJson(reader: JsonReader): TestResultDataRequest {
        // It starts at 0 rather than null because a missing id still goes into the defaults
        // constructor's primitive int slot, and reflection rejects null there.
        var id: Int? = 0
        var questions: List<AnswerData>? = null
        // A set bit marks a key not yet read: bit 0 is id and bit 1 is questions.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // selectName does not consume an unknown name, so both the name and its value
                    // are skipped.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "id",
                        "id", reader
                    )
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    questions = listOfAnswerDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "questions",
                        "questions", reader
                    )
                    mask0 = mask0 and 2.inv()
                }
            }
        }

        reader.endObject()
        // Example: JSON holding only id leaves -1 with bit 0 cleared, 0xFFFFFFFE, which is not
        // 0xFFFFFFFC, so the reflective path runs and bit 1 makes questions take its default.
        return if (mask0 == 0xFFFFFFFC.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            TestResultDataRequest(
                id = id as Int,
                questions = questions as List<AnswerData>
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            var constructorRef = constructorRef
            if (constructorRef == null) {
                constructorRef = TestResultDataRequest::class.java.getDeclaredConstructor(
                    Int::class.javaPrimitiveType,
                    List::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                // A concurrent first call can at worst repeat this lookup.
                this.constructorRef = constructorRef
            }
            constructorRef.newInstance(
                id,
                questions,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: TestResultDataRequest?) {
        if (value_ == null) {
            // A null value is rejected here, so nullable values need the adapter wrapped with
            // nullSafe.
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }

        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)

        writer.name("questions")
        listOfAnswerDataAdapter.toJson(writer, value_.questions)
        writer.endObject()
    }
}
