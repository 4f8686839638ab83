/*
 * Moshi adapter for BookElementStyleDataResponse, which has a single nullable hex_color field. One
 * mask bit records whether the key appeared, and that bit decides between the plain constructor
 * and a cached default-arguments constructor.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BookElementStyleDataResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<BookElementStyleDataResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("hex_color")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "hex_color")

    @Volatile
    private var constructorRef: Constructor<BookElementStyleDataResponse>? = null

    override fun toString(): String = buildString(50) {
        append("GeneratedJsonAdapter(").append("BookElementStyleDataResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): BookElementStyleDataResponse {
        // Holds the decoded hex_color value.
        var style: String? = null
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // An explicit JSON null is kept as null and still clears the bit, so it does
                    // not fall back to "#000000".
                    style = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x1.inv()
                }
            }
        }
        reader.endObject()
        // 0xfffffffe means the key was present, so its value, null or not, goes straight to the
        // constructor.
        return if (mask == 0xfffffffe.toInt()) {

            @Suppress("UNCHECKED_CAST")

            BookElementStyleDataResponse(
                style
            )
        } else {
            // If the key was absent, bit 0 is still set and the synthetic constructor applies the
            // declared default "#000000". The constructor lookup is stored in constructorRef for
            // later calls.
            val localConstructor: Constructor<BookElementStyleDataResponse> = constructorRef ?:
            BookElementStyleDataResponse::class.java.getDeclaredConstructor(
                String::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
            localConstructor.newInstance(
                style, mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: BookElementStyleDataResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("hex_color")
        nullableStringAdapter.toJson(writer, value_.hex_color)
        writer.endObject()
    }
}
