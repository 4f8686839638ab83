/*
 * Reads and writes ContentProgressDataResponse as a JSON object with the keys content_id, percent
 * and updated_at. It uses Moshi's Int, Double and Long adapters, fetched once when the adapter is
 * built. fromJson clears one mask bit for each key it reads. If all three keys were seen, it calls
 * the primary constructor. Otherwise it calls the Kotlin defaults constructor, which it looks up
 * by reflection and caches, so the missing keys take the class's defaults. toJson always writes
 * all three keys in a fixed order.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ContentProgressDataResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ContentProgressDataResponse>() {
    /**
     * selectName returns the position of a key in this list (0, 1 or 2), or -1 for any other key,
     * so this order must match the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("content_id", "percent",
        "updated_at")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "content_id")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
        "percent")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
        "updated_at")

    @Volatile
    private var constructorRef: Constructor<ContentProgressDataResponse>? = null

    override fun toString(): String = buildString(49) {
            append("GeneratedJsonAdapter(").append("ContentProgressDataResponse").append(')')
        }

    override fun fromJson(reader: JsonReader): ContentProgressDataResponse {
        var content_id: Int? = 0
        var percent: Double? = 0.0
        var updated_at: Long? = 0L

        // All 32 bits start set, and reading key i clears bit i; any bit still set tells the
        // defaults constructor to use that parameter's default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    val _v = intAdapter.fromJson(reader)
                    // An explicit JSON null for a non-null field fails with a JsonDataException
                    // that names the field and the reader path; it does not fall back to the
                    // default.
                    if (_v == null) {
                        throw Util.unexpectedNull("content_id",
                            "content_id", reader)
                    } else {
                        content_id = _v
                    }
                    mask0 = mask0 and (1.inv())
                }
                1 -> {
                    val _v = doubleAdapter.fromJson(reader)
                    if (_v == null) {
                        throw Util.unexpectedNull("percent",
                            "percent", reader)
                    } else {
                        percent = _v
                    }
                    mask0 = mask0 and (1 shl 1).inv()
                }
                2 -> {
                    val _v = longAdapter.fromJson(reader)
                    if (_v == null) {
                        throw Util.unexpectedNull("updated_at",
                            "updated_at", reader)
                    } else {
                        updated_at = _v
                    }
                    mask0 = mask0 and (1 shl 2).inv()
                }
            }
        }
        reader.endObject()
        // 0xfffffff8 means bits 0 to 2 are all cleared, so every key was present. For example,
        // JSON with only content_id and percent leaves 0xfffffffc and takes the reflective path. A
        // repeated key clears the same bit again, and its last value wins.
        if (mask0 == 0xfffffff8.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return ContentProgressDataResponse(
                 content_id!!,
                 percent!!,
                 updated_at!!
 			)
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST", "RemoveExplicitTypeArguments")
            val localConstructor: Constructor<ContentProgressDataResponse> =
                this.constructorRef ?:
                    ContentProgressDataResponse::class.java.getDeclaredConstructor(Int::class.java,
                        Double::class.java, Long::class.java, Int::class.java,
                        Util.DEFAULT_CONSTRUCTOR_MARKER)
                        .also { this.constructorRef = it }
            // The seeded placeholders are passed for absent keys, but the constructor ignores them
            // because mask0 marks those parameters for defaults; the trailing null fills the
            // marker parameter.
            return localConstructor.newInstance(
                 content_id,
                 percent,
                 updated_at,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ContentProgressDataResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("content_id")
        intAdapter.toJson(writer, value_.content_id)
        writer.name("percent")
        doubleAdapter.toJson(writer, value_.percent)
        writer.name("updated_at")
        longAdapter.toJson(writer, value_.updated_at)
        writer.endObject()
    }
}
