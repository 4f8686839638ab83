/*
 * Converts FilterTypesResponse to and from a JSON object with the keys is_active, type and count.
 * fromJson accepts the keys in any order and records which ones it saw in a bit mask. If all three
 * were seen it calls the constructor directly; otherwise it passes the mask to the reflective
 * default-argument constructor, which is cached in constructorRef. toJson writes the three keys in
 * a fixed order.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FilterTypesResponseJsonAdapter(moshi: Moshi) : JsonAdapter<FilterTypesResponse>() {
    /**
     * The key order sets the indexes that selectName returns: 0 for is_active, 1 for type and 2
     * for count.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("is_active", "type", "count")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
            "is_active")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "type")
    /**
     * This adapter is nullable, so an explicit JSON null for count is accepted and stored instead
     * of being rejected.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "count")

    /**
     * Holds the constructor after the first lookup; Volatile makes a lookup done on one thread
     * visible to other threads.
     */
    @Volatile
    private var constructorRef: Constructor<FilterTypesResponse>? = null

    /**
     * 41 is the exact length of the text built here: 21 + 19 + 1 characters.
     */
    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("FilterTypesResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): FilterTypesResponse {
        // Starts with every bit set, and reading a key clears its bit (bit 0 is_active, bit 1
        // type, bit 2 count), so any bit still set marks an absent key.
        var mask0 = -1
        var is_active: Boolean? = false
        var type: String? = null
        var count: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // An unknown key returns -1 and is skipped together with its value; a repeated key
            // overwrites the value read earlier.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    is_active = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("is_active",
                            "is_active", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
                            reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    count = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
            }
        }
        reader.endObject()
        // -8 means all three keys were read. Example: JSON holding only type leaves 0xfffffffd, so
        // bits 0 and 2 tell the constructor to use the defaults for is_active and count, and the
        // false and null passed for them are ignored.
        return if (mask0 == 0xfffffff8.toInt()) {
            FilterTypesResponse(
                    is_active = is_active!!,
                    type = type as String,
                    count = count
            )
        } else {
            val localConstructor: Constructor<FilterTypesResponse> = this.constructorRef ?:
                    FilterTypesResponse::class.java.getDeclaredConstructor(Boolean::class.java, String::class.java,
                    Int::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it }
            // The mask fills the extra Int parameter, and null fills the DefaultConstructorMarker
            // slot.
            localConstructor.newInstance(
                    is_active,
                    type,
                    count,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: FilterTypesResponse?) {
        if (value_ == null) {
            // A null value is refused here; calling nullSafe() on the adapter makes it write JSON
            // null instead.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("is_active")
        booleanAdapter.toJson(writer, value_.is_active)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("count")
        nullableIntAdapter.toJson(writer, value_.count)
        writer.endObject()
    }
}
