/*
 * Maps PositionResponse to and from a JSON object with six keys, giving each value to an adapter
 * from the given Moshi; percent and location share one Double adapter. Reading clears one bit of a
 * mask for each key met and skips unknown keys. When all six keys are present, the constructor is
 * called directly. Otherwise the Kotlin default-argument constructor, looked up once and cached,
 * fills each missing field with its declared default. Writing emits the keys in the same order as
 * the options.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * A `JsonAdapter` for [PositionResponse] with Moshi.
 */
public class PositionResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PositionResponse>() {
    /**
     * The position of each name here is the index returned by selectName, and that index picks the
     * branch in fromJson, so reordering must keep both in step.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("cfi", "index", "percent",
            "location", "contents", "updated_at")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "cfi")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
            "index")

    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
            emptySet(), "percent")

    /**
     * The element type comes from a parameterized List type so that Moshi can decode each element
     * as ContentProgressDataResponse.
     */
    private val listOfContentProgressDataResponseAdapter:
            JsonAdapter<List<ContentProgressDataResponse>> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            ContentProgressDataResponse::class.java), emptySet(), "contents")

    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
            emptySet(), "updated_at")

    @Volatile
    private var constructorRef: Constructor<PositionResponse>? = null

    public override fun toString(): String = buildString(38) {
            append("GeneratedJsonAdapter(").append("PositionResponse").append(')') }

    public override fun fromJson(reader: JsonReader): PositionResponse? {
        var cfi: String? = null
        var index: Int? = null
        var percent: Double? = null
        var location: Double? = null
        var contents: List<ContentProgressDataResponse>? = null
        var updatedAt: Long? = null
        // Bits 0 to 5 follow the option order from cfi to updated_at. A bit is cleared once its
        // key is read, even when the value is a JSON null.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    cfi = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    index = nullableIntAdapter.fromJson(reader)
                    // The hex constants each clear one bit: 0xfffffffd clears bit 1, 0xfffffffb
                    // bit 2, and so on up to 0xffffffdf for bit 5.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    percent = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    location = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    contents = listOfContentProgressDataResponseAdapter.fromJson(reader)
                    // contents is non-nullable in PositionResponse, so a JSON null fails with a
                    // data exception instead of falling back to the empty-list default.
                    if (contents == null) {
                        throw Util.unexpectedNull("contents", "contents", reader)
                    }
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    updatedAt = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffffc0 is -64, meaning bits 0 to 5 are all cleared. Here contents was read and
        // checked non-null, so the cast holds.
        if (mask0 == 0xffffffc0.toInt()) {
            // We've declared the constructor to accept this flavor of null, so we can force call
            // it here with confidence:
            @Suppress("UNCHECKED_CAST")
            return PositionResponse(
                cfi = cfi,
                index = index,
                percent = percent,
                location = location,
                contents = contents as List<ContentProgressDataResponse>,
                updated_at = updatedAt,
            )
        }
        // For JSON with only cfi and contents, the mask is -1 with bits 0 and 4 cleared, which
        // gives -18. index then becomes 0, percent and location null, and updated_at 0. A null
        // contents is passed through but ignored because bit 4 was cleared.
        val localConstructor: Constructor<PositionResponse> = this.constructorRef ?:
                PositionResponse::class.java.getDeclaredConstructor(String::class.java,
                Int::class.javaObjectType, Double::class.javaObjectType, Double::class.javaObjectType,
                List::class.java, Long::class.javaObjectType, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // The last argument is the constructor marker, for which null is passed.
        return localConstructor.newInstance(
            cfi,
            index,
            percent,
            location,
            contents,
            updatedAt,
            mask0,
            null
        )
    }

    public override fun toJson(writer: JsonWriter, value_: PositionResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("cfi")
        nullableStringAdapter.toJson(writer, value_.cfi)

        writer.name("index")
        nullableIntAdapter.toJson(writer, value_.index)

        writer.name("percent")
        nullableDoubleAdapter.toJson(writer, value_.percent)

        writer.name("location")
        nullableDoubleAdapter.toJson(writer, value_.location)

        // contents is never null, so it always produces a JSON array, unlike the nullable fields,
        // whose keys may be left out when the writer does not serialize nulls.
        writer.name("contents")
        listOfContentProgressDataResponseAdapter.toJson(writer, value_.contents)

        writer.name("updated_at")
        nullableLongAdapter.toJson(writer, value_.updated_at)

        writer.endObject()
    }
}
