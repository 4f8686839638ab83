/*
 * Converts OfferResponse.OfferAnalyticResponse to and from a JSON object with the keys "enabled",
 * "key" and "type", using Moshi's Boolean and String adapters for the values. fromJson walks the
 * object's names, decodes the known ones, skips the rest, and clears one bit in a mask for each
 * field it reads. It then builds the result directly when all three fields were read, or through a
 * reflectively found constructor that takes the mask so the class's declared defaults fill the
 * gaps. toJson writes all three fields in a fixed order.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * JSON adapter for [OfferResponse.OfferAnalyticResponse].
 */
@Suppress("DEPRECATION")
class OfferResponse_OfferAnalyticResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<OfferResponse.OfferAnalyticResponse>() {

    /**
     * Indices 0, 1 and 2 here must match the when branches in fromJson; selectName returns -1 for
     * any other name.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("enabled", "key", "type")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java,
            emptySet(), "enabled")
    /**
     * This single String adapter serves both "key" and "type".
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "key")

    /**
     * Set after the first reflective lookup and reused afterwards; if two threads race, each just
     * repeats the same lookup.
     */
    @Volatile
    private var constructorRef:
        Constructor<OfferResponse.OfferAnalyticResponse>? = null

    override fun fromJson(reader: JsonReader): OfferResponse.OfferAnalyticResponse {
        var enabled: Boolean? = false
        var key: String? = null
        var type: String? = null
        var mask: Int

        reader.beginObject()
        // All bits start set, and fields clear 0x1, 0x2 and 0x4. Example: only "key" present gives
        // -1 and not 0x2 = -3, which is not -8, so the constructor path runs.
        mask = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null throws instead of keeping the default; a repeated name
                // overwrites the earlier value.
                0 -> {
                    enabled = booleanAdapter.fromJson(reader)
                    if (enabled == null) {
                        throw Util.unexpectedNull("enabled", "enabled", reader)
                    }
                    mask = mask and 0x1.inv()
                }
                1 -> {
                    key = stringAdapter.fromJson(reader)
                    if (key == null) {
                        throw Util.unexpectedNull("key", "key", reader)
                    }
                    mask = mask and 0x2.inv()
                }
                2 -> {
                    type = stringAdapter.fromJson(reader)
                    if (type == null) {
                        throw Util.unexpectedNull("type", "type", reader)
                    }
                    mask = mask and 0x4.inv()
                }
            }
        }
        reader.endObject()

        // Each cleared bit marks a property read from JSON; -8 means all three were present
        return if (mask == -8) {
            OfferResponse.OfferAnalyticResponse(
                enabled = enabled as Boolean,
                key = key as String,
                type = type as String
            )
        } else {
            val constructor = constructorRef
                ?: OfferResponse.OfferAnalyticResponse::class.java.getDeclaredConstructor(
                    Boolean::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { constructorRef = it }
            // The arguments follow the looked-up signature: three fields, then the mask, then null
            // in the marker slot.
            constructor.newInstance(enabled, key, type, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: OfferResponse.OfferAnalyticResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All three names are always written, even though reading accepts objects that lack some.
        writer.beginObject()
        writer.name("enabled")
        booleanAdapter.toJson(writer, value_.enabled)
        writer.name("key")
        stringAdapter.toJson(writer, value_.key)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.endObject()
    }

    override fun toString(): String =
        "GeneratedJsonAdapter(OfferResponse.OfferAnalyticResponse)"
}
