/*
 * Reads and writes CreatorDataResponse as a JSON object with eight keys. fromJson matches each key
 * to an index, decodes its value with the adapter for that field's type and clears the key's bit
 * in a mask. If all eight keys were read, it calls the primary constructor. Otherwise it calls the
 * cached defaults constructor, which fills the gaps with the class's defaults. The non-null fields
 * id, images and type reject explicit JSON nulls, while the five string fields accept them.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CreatorDataResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CreatorDataResponse>() {
    /**
     * The indices 0 to 7 returned by selectName follow this order, so it must match the when
     * branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "short_name", "full_name",
        "first_name", "last_name", "description", "images", "type")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

    /**
     * One nullable adapter serves short_name, full_name, first_name, last_name and description.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "short_name")

    /**
     * Builds the List<ImageDataResponse> type so that Moshi supplies a list adapter backed by the
     * element adapter for ImageDataResponse.
     */
    private val listOfImageDataResponseAdapter: JsonAdapter<List<ImageDataResponse>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, ImageDataResponse::class.java),
            emptySet(), "images")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "type")

    @Volatile
    private var constructorRef: Constructor<CreatorDataResponse>? = null

    override fun toString(): String = buildString(41) {
            append("GeneratedJsonAdapter(").append("CreatorDataResponse").append(')')
        }

    override fun fromJson(reader: JsonReader): CreatorDataResponse {
        var id: Int? = 0
        var short_name: String? = null
        var full_name: String? = null
        var first_name: String? = null
        var last_name: String? = null
        var description: String? = null
        var images: List<ImageDataResponse>? = null
        var type: String? = null

        // Reading key i clears bit i. Bits that stay set tell the defaults constructor to use that
        // parameter's default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes a whole value, including nested arrays or objects, so the
                    // next iteration starts at a name.
                    reader.skipValue()
                }
                0 -> {
                    val _v = intAdapter.fromJson(reader)
                    if (_v == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    } else {
                        id = _v
                    }
                    mask0 = mask0 and (1.inv())
                }
                1 -> {
                    // An explicit null is stored as null rather than replaced by "", and the bit
                    // is still cleared, so the constructor keeps the null.
                    short_name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 1).inv()
                }
                2 -> {
                    full_name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }
                3 -> {
                    first_name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 3).inv()
                }
                4 -> {
                    last_name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 4).inv()
                }
                5 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 5).inv()
                }
                6 -> {
                    val _v = listOfImageDataResponseAdapter.fromJson(reader)
                    // An empty JSON array is accepted as an empty list, but null throws a
                    // JsonDataException naming images.
                    if (_v == null) {
                        throw Util.unexpectedNull("images", "images", reader)
                    } else {
                        images = _v
                    }
                    mask0 = mask0 and (1 shl 6).inv()
                }
                7 -> {
                    val _v = stringAdapter.fromJson(reader)
                    if (_v == null) {
                        throw Util.unexpectedNull("type", "type", reader)
                    } else {
                        type = _v
                    }
                    mask0 = mask0 and (1 shl 7).inv()
                }
            }
        }
        reader.endObject()
        // 0xffffff00 means bits 0 to 7 are all cleared, so all eight keys were present. For
        // example, JSON without "type" leaves bit 7 set, giving 0xffffff80, so the reflective path
        // gives type its default.
        if (mask0 == 0xffffff00.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return CreatorDataResponse(
                 id!!,
                 short_name,
                 full_name,
                 first_name,
                 last_name,
                 description,
                 images!!,
                 type!!
 			)
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST", "RemoveExplicitTypeArguments")
            val localConstructor: Constructor<CreatorDataResponse> =
                this.constructorRef ?:
                    CreatorDataResponse::class.java.getDeclaredConstructor(Int::class.java,
                        String::class.java, String::class.java, String::class.java, String::class.java,
                        String::class.java, List::class.java, String::class.java, Int::class.java,
                        Util.DEFAULT_CONSTRUCTOR_MARKER)
                        .also { this.constructorRef = it }
            // Placeholder values for absent keys are ignored because their mask bits are set; the
            // trailing null fills the marker parameter.
            return localConstructor.newInstance(
                 id,
                 short_name,
                 full_name,
                 first_name,
                 last_name,
                 description,
                 images,
                 type,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: CreatorDataResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All eight keys are written even when they hold defaults; whether a null string field is
        // emitted as null or dropped depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("short_name")
        nullableStringAdapter.toJson(writer, value_.short_name)
        writer.name("full_name")
        nullableStringAdapter.toJson(writer, value_.full_name)
        writer.name("first_name")
        nullableStringAdapter.toJson(writer, value_.first_name)
        writer.name("last_name")
        nullableStringAdapter.toJson(writer, value_.last_name)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("images")
        listOfImageDataResponseAdapter.toJson(writer, value_.images)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.endObject()
    }
}
