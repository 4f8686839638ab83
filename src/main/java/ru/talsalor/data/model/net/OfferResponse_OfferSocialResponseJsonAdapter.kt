/*
 * Converts OfferResponse.OfferSocialResponse to and from a JSON object holding a boolean enabled
 * flag and two strings, key and type. fromJson clears one mask bit per key it reads. When all
 * three keys were read it calls the primary constructor; otherwise it calls a cached reflective
 * constructor that substitutes defaults for the keys still marked absent. toJson writes all three
 * keys in a fixed order, and the two string properties share one String adapter.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

class OfferResponse_OfferSocialResponseJsonAdapter(moshi: Moshi) : JsonAdapter<OfferResponse.OfferSocialResponse>() {
    /**
     * Holds the synthetic default-value constructor after its first lookup; volatile so other
     * threads see the stored reference.
     */
    @Volatile
    private var constructorRef: Constructor<OfferResponse.OfferSocialResponse>? = null

    private val options: JsonReader.Options = JsonReader.Options.of("enabled", "key", "type")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java, emptySet(), "enabled")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "key")

    override fun toString(): String {
        return "GeneratedJsonAdapter(${"OfferResponse.OfferSocialResponse"})"
    }

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): OfferResponse.OfferSocialResponse {
        var result: OfferResponse.OfferSocialResponse
        // Bits 0, 1 and 2 stand for enabled, key and type; each is cleared when its key is read.
        var mask0 = -1
        // enabled starts as false, not null, so it can be unboxed into the constructor's primitive
        // boolean parameter when the key is absent; the set mask bit then makes the constructor
        // use the default instead.
        var enabled: Boolean? = false
        reader.beginObject()
        var key: String? = null
        var type: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    enabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("enabled",
                            "enabled", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    // An explicit JSON null for key or type throws rather than using the default.
                    key = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key",
                            "key", reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
                            "type", reader)
                    mask0 = mask0 and 4.inv()
                }
            }
        }
        reader.endObject()

        // -8 is -1 with the three low bits cleared; a payload with only key and type gives -7,
        // whose set bit 0 sends it to the else branch so enabled takes its default.
        if (mask0 == -8) {
            result = OfferResponse.OfferSocialResponse(
                    enabled = enabled as Boolean,
                    key = key as String,
                    type = type as String,
            );
        } else {
            // Some properties were absent: use the synthetic constructor that fills in default values
            val localConstructor: Constructor<OfferResponse.OfferSocialResponse> = this.constructorRef
                    ?: OfferResponse.OfferSocialResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                            String::class.java, String::class.java, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            result = localConstructor.newInstance(
                    enabled,
                    key,
                    type,
                    mask0,
                    null
            )
        }

        return result
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: OfferResponse.OfferSocialResponse?) {
        // Null values throw here; the nullSafe wrapper is needed to write them.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("enabled")
        booleanAdapter.toJson(writer, value_.enabled)
        writer.name("key")
        stringAdapter.toJson(writer, value_.key)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.endObject()
    }
}
