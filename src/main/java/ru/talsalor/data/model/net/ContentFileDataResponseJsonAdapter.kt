/*
 * Reads and writes ContentFileDataResponse as a JSON object with five keys. It keeps one adapter
 * per value type, and a single String adapter serves type, name and download_link. fromJson clears
 * one bit of a mask for each key it meets and skips keys it does not know. If all five keys
 * appear, it calls the constructor directly. Otherwise it passes the mask to Kotlin's
 * default-argument constructor, found by reflection and cached, so that absent fields get their
 * declared defaults. toJson writes every key, nulls included.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ContentFileDataResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ContentFileDataResponse>() {
    /**
     * Positions 0 to 4 here must match the when branches in fromJson and the bit each branch
     * clears.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "type", "name", "size",
        "download_link")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "id")

    /**
     * Reused for the "name" and "download_link" values as well as "type".
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "type")

    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "size")

    @Volatile
    private var constructorRef: Constructor<ContentFileDataResponse>? = null

    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("ContentFileDataResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): ContentFileDataResponse {
        var id: Int? = null
        var type: String? = null
        var name: String? = null
        var size: Long? = null
        var download_link: String? = null
        // Bits 0 to 4 stand for id, type, name, size and download_link, in that order. A key
        // clears its bit even when its value is JSON null, so an explicit null overrides the
        // default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    type = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    size = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    download_link = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                -1 -> {
                    // Unknown keys are dropped together with their value, so extra fields do not
                    // break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffffe0 means all five low bits are cleared. For example, {"id":5,"name":"a"} clears
        // bits 0 and 2, giving 0xfffffffa. The reflective constructor then leaves type and
        // download_link as "" and size as 0.
        if (mask0 == 0xffffffe0.toInt()) {
            @Suppress("UNCHECKED_CAST")
            return ContentFileDataResponse(
                id = id,
                type = type,
                name = name,
                size = size,
                download_link = download_link
            )
        } else {
            // The signature lists the five boxed field types, then the int mask and the marker
            // class.
            val localConstructor: Constructor<ContentFileDataResponse> = this.constructorRef ?:
            ContentFileDataResponse::class.java.getDeclaredConstructor(Int::class.javaObjectType,
                String::class.java, String::class.java, Long::class.javaObjectType, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // The trailing null fills the marker parameter.
            return localConstructor.newInstance(
                id,
                type,
                name,
                size,
                download_link,
                mask0,
                null
            )
        }
    }

    /**
     * Throws only when the object itself is null; its nullable fields are written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: ContentFileDataResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("id")
        nullableIntAdapter.toJson(writer, value_.id)

        writer.name("type")
        nullableStringAdapter.toJson(writer, value_.type)

        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)

        writer.name("size")
        nullableLongAdapter.toJson(writer, value_.size)

        writer.name("download_link")
        nullableStringAdapter.toJson(writer, value_.download_link)
        writer.endObject()
    }
}
