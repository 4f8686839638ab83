/*
 * Converts OfferResponse.OfferMainResponse to and from a JSON object holding an integer id and a
 * string prefix. fromJson records which keys were read in a bit mask. It uses the primary
 * constructor only when both keys were read, and otherwise a cached reflective constructor that
 * fills in the defaults. toJson always writes both keys.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

class OfferResponse_OfferMainResponseJsonAdapter(moshi: Moshi) : JsonAdapter<OfferResponse.OfferMainResponse>() {
    @Volatile
    private var constructorRef: Constructor<OfferResponse.OfferMainResponse>? = null

    private val options: JsonReader.Options = JsonReader.Options.of("id", "prefix")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "prefix")

    override fun toString(): String {
        return "GeneratedJsonAdapter(${"OfferResponse.OfferMainResponse"})"
    }

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): OfferResponse.OfferMainResponse {
        var result: OfferResponse.OfferMainResponse
        // Bit 0 stands for id and bit 1 for prefix; each is cleared when that key is read.
        var mask0 = -1
        // id starts at 0 rather than null because the reflective call unboxes it into a primitive
        // int parameter, where null would fail; the 0 is ignored when the mask marks id as absent.
        var id: Int? = 0
        reader.beginObject()
        var prefix: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for id throws instead of falling back to the default,
                    // as does a null prefix.
                    id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    prefix = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("prefix",
                            "prefix", reader)
                    mask0 = mask0 and 2.inv()
                }
            }
        }
        reader.endObject()

        // -4 means both low bits were cleared; with only id present the mask is -2, so the else
        // branch runs and bit 1 makes prefix take its default.
        if (mask0 == -4) {
            result = OfferResponse.OfferMainResponse(
                    id = id as Int,
                    prefix = prefix as String,
            );
        } else {
            // Some properties were absent: use the synthetic constructor that fills in default values
            val localConstructor: Constructor<OfferResponse.OfferMainResponse> = this.constructorRef
                    ?: OfferResponse.OfferMainResponse::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                            String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it }
            // The mask is passed as the int argument and null fills the constructor-marker
            // parameter.
            result = localConstructor.newInstance(
                    id,
                    prefix,
                    mask0,
                    null
            )
        }

        return result
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: OfferResponse.OfferMainResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("prefix")
        stringAdapter.toJson(writer, value_.prefix)
        writer.endObject()
    }
}
