/*
 * Reads and writes ContentDataResponse as a JSON object with the keys "info", "file" and
 * "content". "content" is a list of ContentDataResponse, so nested levels go back through Moshi's
 * adapter for that type. fromJson records in a bitmask which keys appeared. When all three did, it
 * calls the plain constructor; otherwise it calls Kotlin's default-argument constructor with the
 * mask, so omitted parameters take their declared defaults.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ContentDataResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ContentDataResponse>() {
    /**
     * selectName returns the position in this list, so this order must match branches 0, 1 and 2
     * in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("info", "file", "content")

    private val nullableContentInfoDataResponseAdapter:
            JsonAdapter<ContentInfoDataResponse?> = moshi.adapter(ContentInfoDataResponse::class.java,
        emptySet(), "info")

    private val nullableContentFileDataResponseAdapter:
            JsonAdapter<ContentFileDataResponse?> = moshi.adapter(ContentFileDataResponse::class.java,
        emptySet(), "file")

    /**
     * Its element type is the type this adapter handles, so nested "content" arrays are decoded
     * recursively.
     */
    private val nullableListOfContentDataResponseAdapter:
            JsonAdapter<List<ContentDataResponse>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, ContentDataResponse::class.java),
            emptySet(), "content")

    @Volatile
    private var constructorRef: Constructor<ContentDataResponse>? = null

    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("ContentDataResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): ContentDataResponse {
        var info: ContentInfoDataResponse? = null
        var file: ContentFileDataResponse? = null
        var content: List<ContentDataResponse>? = null
        // All bits start set, and each key clears one bit: 0 for info, 1 for file, 2 for content.
        // An explicit JSON null still clears its bit, so null is kept instead of the default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    info = nullableContentInfoDataResponseAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    file = nullableContentFileDataResponseAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    content = nullableListOfContentDataResponseAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // This is -1 with its three low bits cleared, reached only when every key appeared. With
        // only "info" present, the mask is 0xfffffffe and the reflective branch runs.
        if (mask0 == 0xfffffff8.toInt()) {
            @Suppress("UNCHECKED_CAST")
            return ContentDataResponse(
                info = info,
                file = file,
                content = content
            )
        } else {
            // The parameter list is the three fields, then an int mask and the marker type, which
            // is the signature Kotlin gives its default-filling constructor.
            val localConstructor: Constructor<ContentDataResponse> = this.constructorRef ?:
            ContentDataResponse::class.java.getDeclaredConstructor(
                ContentInfoDataResponse::class.java, ContentFileDataResponse::class.java,
                MutableList::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            return localConstructor.newInstance(
                info,
                file,
                content,
                mask0,
                null
            )
        }
    }

    /**
     * Only a null top-level value throws; null fields are written by the nullable adapters.
     */
    override fun toJson(writer: JsonWriter, value_: ContentDataResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("info")
        nullableContentInfoDataResponseAdapter.toJson(writer, value_.info)

        writer.name("file")
        nullableContentFileDataResponseAdapter.toJson(writer, value_.file)

        writer.name("content")
        nullableListOfContentDataResponseAdapter.toJson(writer, value_.content)
        writer.endObject()
    }
}
