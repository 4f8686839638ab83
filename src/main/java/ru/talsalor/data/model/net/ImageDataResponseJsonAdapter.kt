/*
 * Converts ImageDataResponse to and from a JSON object with url, width, height and mime keys.
 * fromJson reads the fields in any order and records in a bit mask which ones were present. It
 * then calls the plain constructor when all four arrived, or calls the Kotlin defaults constructor
 * through reflection so that absent fields take their declared defaults. toJson always writes all
 * four keys.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ImageDataResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ImageDataResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "url",
        "width",
        "height",
        "mime",
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "url")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(),
        "width")

    @Volatile
    private var constructorRef: Constructor<ImageDataResponse>? = null

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("ImageDataResponse").append(')')
    }

    @Suppress("DEPRECATION")
    override fun fromJson(reader: JsonReader): ImageDataResponse {
        var url: String? = null
        // Width and height start at 0 only so they are non-null when passed reflectively; for an
        // absent key the defaults constructor ignores the passed value and uses the declared
        // default.
        var width: Int? = 0
        var height: Int? = 0
        var mime: String? = null
        // Every bit starts set, and reading a field clears its bit (url bit 0, width bit 1, height
        // bit 2, mime bit 3), so a bit still set marks a parameter that takes its default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url",
                        "url", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width",
                        "width", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height",
                        "height", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    mime = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mime",
                        "mime", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, JSON with only url and height leaves the mask at 0xfffffffa, so this test
        // fails and width and mime get their defaults; all four keys give exactly 0xfffffff0.
        return if (mask0 == 0xfffffff0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            ImageDataResponse(
                url = url as String,
                width = width!!,
                height = height!!,
                mime = mime as String
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<ImageDataResponse> = this.constructorRef ?:
                ImageDataResponse::class.java.getDeclaredConstructor(String::class.java,
                    Int::class.java, Int::class.java, String::class.java, Int::class.java,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The trailing null fills the DefaultConstructorMarker parameter.
            localConstructor.newInstance(url, width, height, mime, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: ImageDataResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("url")
        stringAdapter.toJson(writer, value_.url)
        writer.name("width")
        intAdapter.toJson(writer, value_.width)
        writer.name("height")
        intAdapter.toJson(writer, value_.height)
        writer.name("mime")
        stringAdapter.toJson(writer, value_.mime)
        writer.endObject()
    }
}
