/*
 * Converts TestQuestionDataResponse to and from a JSON object with keys id, sort, images, text and
 * answers. fromJson reads the keys in any order into locals, rejects a JSON null for id, sort and
 * answers, and tracks present keys in mask0. With all five present it calls the constructor
 * directly; otherwise the Kotlin defaults constructor is looked up by reflection and cached in
 * constructorRef. toJson writes all five keys in declaration order.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TestQuestionDataResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TestQuestionDataResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "sort", "images",
            "text", "answers")

    /**
     * Non-nullable Int adapter shared by id and sort.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

    private val nullableListOfImageDataResponseAdapter:
            JsonAdapter<List<ImageDataResponse>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
            ImageDataResponse::class.java), emptySet(), "images")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "text")

    private val listOfTestAnswerDataAdapter: JsonAdapter<List<TestAnswerData>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, TestAnswerData::class.java),
            emptySet(), "answers")

    @Volatile
    private var constructorRef: Constructor<TestQuestionDataResponse>? = null

    override fun toString(): String = buildString(46) {
            append("GeneratedJsonAdapter(").append("TestQuestionDataResponse").append(')') }

    override fun fromJson(reader: JsonReader): TestQuestionDataResponse {
        // These start at 0 because the reflective call passes them into primitive int slots. When
        // a key is absent, its mask bit stays set and the constructor substitutes the default, so
        // this 0 is ignored.
        var id: Int? = 0
        var sort: Int? = 0
        reader.beginObject()
        // Bit 0 is id, bit 1 sort, bit 2 images, bit 3 text and bit 4 answers; a bit is cleared
        // only after its value has been read and has passed any null check.
        var mask0 = -1
        var images: List<ImageDataResponse>? = null
        var text: String? = null
        var answers: List<TestAnswerData>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = intAdapter.fromJson(reader)
                    // A JSON null for id fails here with an error naming the property and the
                    // reader path, rather than falling back to the default.
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    sort = intAdapter.fromJson(reader)
                    if (sort == null) {
                        throw Util.unexpectedNull("sort", "sort", reader)
                    }
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    // images and text accept null, which is kept and overrides the default.
                    images = nullableListOfImageDataResponseAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    text = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    answers = listOfTestAnswerDataAdapter.fromJson(reader)
                    if (answers == null) {
                        throw Util.unexpectedNull("answers", "answers", reader)
                    }
                    mask0 = mask0 and 0x10.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Equals 0xffffffe0 only when the low five bits are clear. For {"id":3,"answers":[]},
        // mask0 ends as 0xffffffee, so sort, images and text become 0, an empty list and ""
        // through the defaults constructor.
        if (mask0 == 0xffffffe0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return TestQuestionDataResponse(
                id = id!!,
                sort = sort!!,
                images = images,
                text = text,
                answers = answers!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<TestQuestionDataResponse> =
                this.constructorRef ?:
                        TestQuestionDataResponse::class.java.getDeclaredConstructor(Integer.TYPE,
                        Integer.TYPE, List::class.java, String::class.java, List::class.java,
                        Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER)
                        .also { this.constructorRef = it }
            // answers is still null here when absent; its set bit makes the constructor use the
            // default empty list.
            return localConstructor.newInstance(
                id,
                sort,
                images,
                text,
                answers,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: TestQuestionDataResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("sort")
        intAdapter.toJson(writer, value_.sort)
        // Unless the writer serializes nulls, Moshi drops the images or text name when its value
        // is null.
        writer.name("images")
        nullableListOfImageDataResponseAdapter.toJson(writer, value_.images)
        writer.name("text")
        nullableStringAdapter.toJson(writer, value_.text)
        writer.name("answers")
        listOfTestAnswerDataAdapter.toJson(writer, value_.answers)
        writer.endObject()
    }
}
