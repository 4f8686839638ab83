/*
 * Reads and writes TemporaryOfferResponse as a JSON object with Moshi, mapping keys such as
 * sac_name and android_app_prefix onto the class's properties. fromJson passes each value to a
 * per-type adapter created once in the constructor. It records which keys appeared in a bit mask.
 * It then calls the primary constructor directly or, when keys are missing, calls the Kotlin
 * defaults constructor found by reflection and cached in constructorRef. toJson writes all five
 * keys in a fixed order.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TemporaryOfferResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<TemporaryOfferResponse>() {

    /**
     * The position of each key here is the index selectName returns, so this order must match the
     * when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "sac_name", "images", "need_registration_confirmation",
        "android_app_prefix"
    )

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "name")

    private val listOfImageDataResponseAdapter: JsonAdapter<List<ImageDataResponse>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, ImageDataResponse::class.java),
            emptySet(), "images"
        )

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "needRegistrationConfirmation")

    /**
     * Unlike stringAdapter, its result is not checked for null in fromJson, so a JSON null for
     * android_app_prefix is accepted.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "offerPrefix")

    @Volatile
    private var constructorRef: Constructor<TemporaryOfferResponse>? = null

    override fun toString(): String = buildString(
        capacity = 44
    ) {
        append("GeneratedJsonAdapter(").append("TemporaryOfferResponse")
            .append(')')
    }

    override fun fromJson(reader: JsonReader): TemporaryOfferResponse? {
        var id: Int = 0
        var name: String? = null
        var images: List<ImageDataResponse>? = null
        var needRegistrationConfirmation: Boolean = false
        var offerPrefix: String? = null
        // Starts with every bit set, and each recognized key clears its own bit, from id at bit 0
        // to android_app_prefix at bit 4. Bits still set afterwards mark keys absent from the
        // JSON. A repeated key overwrites the value and clears the same bit again.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are consumed together with their value so the reader is
                    // positioned at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for a required property fails here with an error naming both the
                    // property and its JSON key, instead of falling back to a default.
                    id = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("id", "id", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    name = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("name", "sac_name", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    images = listOfImageDataResponseAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("images", "images", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    needRegistrationConfirmation = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "needRegistrationConfirmation", "need_registration_confirmation",
                            reader
                        )
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    // A present null is kept as null and still clears bit 4, so it does not fall
                    // back to the property's default.
                    offerPrefix = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
            }
        }
        reader.endObject()
        // Equals 0xffffffe0 only when all five low bits were cleared, that is, every key appeared.
        // In that case name and images passed their null checks, so the casts below cannot see
        // null.
        if (mask0 == 0xffffffe0.toInt()) {
            return TemporaryOfferResponse(
                id,
                name as String,
                images as List<ImageDataResponse>,
                needRegistrationConfirmation,
                offerPrefix
            )
        } else {
            // When keys are missing, the Kotlin defaults constructor takes the five values plus
            // mask0, and each bit still set makes that parameter use its declared default. For
            // example, JSON without android_app_prefix leaves mask0 at 0xfffffff0, so only
            // offerPrefix is defaulted.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<TemporaryOfferResponse> = constructorRef ?:
                    TemporaryOfferResponse::class.java.getDeclaredConstructor(
                        Int::class.javaPrimitiveType, String::class.java,
                        List::class.java, Boolean::class.javaPrimitiveType, String::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also { constructorRef = it }
            return localConstructor.newInstance(
                id,
                name,
                images,
                needRegistrationConfirmation,
                offerPrefix,
                mask0,
                /* DefaultConstructorMarker */ null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: TemporaryOfferResponse?) {
        // Only non-null values are accepted; callers that need null output wrap the adapter with
        // nullSafe(), as the message says.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Uses the same JSON names that fromJson reads, in options order.
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("sac_name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("images")
        listOfImageDataResponseAdapter.toJson(writer, value_.images)
        writer.name("need_registration_confirmation")
        booleanAdapter.toJson(writer, value_.needRegistrationConfirmation)
        writer.name("android_app_prefix")
        nullableStringAdapter.toJson(writer, value_.offerPrefix)
        writer.endObject()
    }
}
