/*
 * Converts TagResponse to and from a JSON object, reading both creation_time and language through
 * a single shared String adapter. fromJson clears one mask bit for each key it finds. When both
 * keys are present it calls the primary constructor. Otherwise it calls Kotlin's default-argument
 * constructor, which is looked up once and kept in constructorRef.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TagResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TagResponse>() {
    private val options: JsonReader.Options =
            JsonReader.Options.of("creation_time", "language")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "creation_time")

    @Volatile
    private var constructorRef: Constructor<TagResponse>? = null

    override fun toString(): String = buildString(33) {
            append("GeneratedJsonAdapter(").append("TagResponse").append(')') }

    override fun fromJson(reader: JsonReader): TagResponse {
        var creation_time: String? = null
        var language: String? = null
        // Bit 0 tracks creation_time and bit 1 tracks language. A bit that is still set after
        // parsing makes that parameter take its default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null here throws, unlike an absent key, which falls back to the
                    // empty-string default.
                    creation_time =
                        stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("creation_time", "creation_time", reader)

                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    language =
                        stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("language", "language", reader)

                    mask0 = mask0 and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffffffc means both low bits were cleared. If only language arrives, the mask is
        // 0xfffffffd: bit 0 stays set, so the reflective constructor gives creation_time its
        // default "".
        if (mask0 == 0xfffffffc.toInt()) {
            return TagResponse(
                creation_time!!,
                language!!
            )
        } else {
            // The lookup can run more than once if several threads miss the cache together. Any of
            // the stored results works.
            val localConstructor: Constructor<TagResponse> =
                this.constructorRef ?:
                TagResponse::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            return localConstructor.newInstance(
                creation_time,
                language,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: TagResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("creation_time")
        stringAdapter.toJson(writer, value_.creation_time)
        writer.name("language")
        stringAdapter.toJson(writer, value_.language)
        writer.endObject()
    }
}
