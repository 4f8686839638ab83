/*
 * Reads and writes ContentInfoDataResponse as a JSON object with the seven keys id, sort, title,
 * description, width, height and duration. fromJson matches each key against the prebuilt options
 * table, decodes its value with a per-type adapter taken from the Moshi instance, and records
 * which keys arrived in a bitmask. That mask then decides between the plain constructor and a
 * constructor found by reflection that lets absent keys take the class's default values. toJson
 * writes all seven keys in a fixed order.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.collections.emptySet

class ContentInfoDataResponseJsonAdapter(moshi: Moshi): JsonAdapter<ContentInfoDataResponse>() {
    override fun toString(): String {
        val description = StringBuilder(45).append("GeneratedJsonAdapter(").append("ContentInfoDataResponse").append(')').toString()
        return description
    }

    /**
     * Index order here must match the when branches in fromJson: position 0 is id and position 6
     * is duration.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "sort", "title", "description", "width", "height", "duration")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "title")

    private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.java, emptySet(), "duration")

    @Volatile
    private var constructorRef: Constructor<ContentInfoDataResponse>? = null

    override fun fromJson(reader: JsonReader): ContentInfoDataResponse? {
        // These zero placeholders are passed on only when their mask bit stays set, and in that
        // case the defaults constructor ignores them in favour of the declared default.
        var id: Int? = 0
        var sort: Int? = 0
        var title: String? = null
        var description: String? = null
        var width: Int? = 0
        var height: Int? = 0
        var duration: Float? = 0f
        // Starts with all bits set, and each key read clears its own bit, from bit 0 for id to bit
        // 6 for duration. A repeated key just overwrites the earlier value, since its bit is
        // already cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // selectName returns -1 for unknown keys, so both the name and the value are
                    // skipped to keep the reader aligned.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for a non-null Int field fails here with the key named, rather
                    // than later inside the constructor.
                    id = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    sort = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sort", "sort", reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    // An explicit null still clears the bit, so it overrides any default, while a
                    // missing key keeps the default.
                    title = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    description = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    width = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width", "width", reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    height = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height", "height", reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    duration = this.floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("duration", "duration", reader)
                    mask0 = mask0 and 0x40.inv()
                }
            }
        }
        reader.endObject()
        // -1 with its low seven bits cleared is -128, which means every key was seen.
        if (mask0 == -128) {
            // All seven fields were present, call the primary constructor directly
            return ContentInfoDataResponse(
                id!!,
                sort!!,
                title,
                description,
                width!!,
                height!!,
                duration!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            var localConstructor = this.constructorRef
            if (localConstructor == null) {
                // Kotlin's default-arguments constructor takes the seven values, then the Int mask
                // and a marker argument. For example, if only id and title are present, -1 with
                // bits 1 and 4 cleared gives -6, so sort, description, width, height and duration
                // use their defaults.
                localConstructor = ContentInfoDataResponse::class.java.getDeclaredConstructor(
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Float::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                this.constructorRef = localConstructor
            }
            return localConstructor.newInstance(
                id,
                sort,
                title,
                description,
                width,
                height,
                duration,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ContentInfoDataResponse?) {
        if (value_ == null) {
            // Callers that may hold null must wrap the adapter with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        this.intAdapter.toJson(writer, value_.id)
        writer.name("sort")
        this.intAdapter.toJson(writer, value_.sort)
        writer.name("title")
        this.nullableStringAdapter.toJson(writer, value_.title)
        writer.name("description")
        this.nullableStringAdapter.toJson(writer, value_.description)
        writer.name("width")
        this.intAdapter.toJson(writer, value_.width)
        writer.name("height")
        this.intAdapter.toJson(writer, value_.height)
        writer.name("duration")
        this.floatAdapter.toJson(writer, value_.duration)
        writer.endObject()
    }
}
