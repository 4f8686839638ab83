/*
 * Converts TestResultDataResponse to and from a JSON object with seven keys. score is read as a
 * required non-null Int, and the other six go through nullable adapters. fromJson clears one bit
 * of mask0 per key seen. When the object ends, it builds the value directly if all seven keys were
 * present, and otherwise through the reflectively found defaults constructor, which fills absent
 * fields from the data class defaults. A JSON null for a nullable key counts as present, so the
 * field becomes null rather than its default. toJson writes every key, including those holding
 * null.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TestResultDataResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<TestResultDataResponse>() {

    /**
     * A name's position here is both its branch number in fromJson and its bit index in mask0, so
     * the order must match both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "score",
        "max_score",
        "score_title",
        "advice",
        "description",
        "images",
        "items"
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.java,
        emptySet(), "score"
    )

    /**
     * javaObjectType requests the boxed Integer, so max_score can be read and written as null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType,
        emptySet(), "max_score"
    )

    /**
     * score_title, advice and description all share this adapter.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(), "score_title"
    )

    private val nullableListOfImageDataResponseAdapter: JsonAdapter<List<ImageDataResponse>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, ImageDataResponse::class.java),
            emptySet(), "images"
        )

    private val nullableListOfJointItemResponseAdapter: JsonAdapter<List<JointItemResponse>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, JointItemResponse::class.java),
            emptySet(), "items"
        )

    @Volatile
    private var constructorRef: Constructor<TestResultDataResponse>? = null

    override fun toString(): String {
        // 44 is the exact length of GeneratedJsonAdapter(TestResultDataResponse): 21 + 22 + 1.
        val stringBuilder = StringBuilder(44)
        stringBuilder.append("GeneratedJsonAdapter(").append("TestResultDataResponse")
            .append(')')
        return stringBuilder.toString()
    }

    override fun fromJson(reader: JsonReader): TestResultDataResponse {
        // It starts at 0 rather than null because the defaults constructor takes score as a
        // primitive int, and reflection rejects null there.
        var score: Int? = 0
        var max_score: Int? = null
        var score_title: String? = null
        var advice: String? = null
        var description: String? = null
        var images: List<ImageDataResponse>? = null
        var items: List<JointItemResponse>? = null
        // All 32 bits start set; bit n is cleared once option n is read.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A missing score falls back to its default, but an explicit JSON null throws
                    // JsonDataException.
                    score = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "score",
                        "score", reader
                    )
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    // An explicit null is kept and still clears the bit, so it overrides the
                    // default of 0.
                    max_score = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    score_title = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    advice = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    // "images": null yields null here, not the emptyList default, because the bit
                    // is cleared either way.
                    images = nullableListOfImageDataResponseAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    items = nullableListOfJointItemResponseAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
            }
        }

        reader.endObject()
        // 0xFFFFFF80 has the low seven bits cleared, one per key. Example: with only score and
        // images present, bits 0 and 5 are cleared, giving 0xFFFFFFDE. The reflective path then
        // runs, making max_score 0, the three strings empty and items an empty list.
        return if (mask0 == 0xFFFFFF80.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            TestResultDataResponse(
                score = score as Int,
                max_score = max_score,
                score_title = score_title,
                advice = advice,
                description = description,
                images = images,
                items = items
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            var constructorRef = constructorRef
            if (constructorRef == null) {
                // The parameter types must follow the primary constructor in order, with score
                // primitive and max_score boxed, then the int mask and the marker.
                constructorRef = TestResultDataResponse::class.java.getDeclaredConstructor(
                    Int::class.javaPrimitiveType,
                    Int::class.javaObjectType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    List::class.java,
                    List::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                this.constructorRef = constructorRef
            }
            // Fields that were not read are passed as placeholders; their set bits in mask0 make
            // the constructor use its defaults instead, and the trailing null fills the marker
            // slot.
            constructorRef.newInstance(
                score,
                max_score,
                score_title,
                advice,
                description,
                images,
                items,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: TestResultDataResponse?) {
        if (value_ == null) {
            // A null value is rejected here, so nullable values need the adapter wrapped with
            // nullSafe.
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }

        writer.beginObject()
        writer.name("score")
        intAdapter.toJson(writer, value_.score)

        writer.name("max_score")
        // The nullable adapters write a JSON null for a null field instead of leaving the key out.
        nullableIntAdapter.toJson(writer, value_.max_score)

        writer.name("score_title")
        nullableStringAdapter.toJson(writer, value_.score_title)

        writer.name("advice")
        nullableStringAdapter.toJson(writer, value_.advice)

        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)

        writer.name("images")
        nullableListOfImageDataResponseAdapter.toJson(writer, value_.images)

        writer.name("items")
        nullableListOfJointItemResponseAdapter.toJson(writer, value_.items)
        writer.endObject()
    }
}
