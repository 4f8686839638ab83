/*
 * Reads and writes CategoryDataResponse as a JSON object through Moshi, recursing into itself for
 * the children list. fromJson maps each name to an index in options, parses it with a delegate
 * adapter and clears that field's bit in mask0. If all eight fields were present, the data class
 * constructor is called directly. Otherwise Kotlin's defaults constructor is found by reflection
 * once, kept in constructorRef, and given the mask so that missing fields take their declared
 * defaults.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CategoryDataResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CategoryDataResponse>() {
    /**
     * Each name's position is the index selectName returns. It must stay aligned with the when
     * branches and with the mask bit each branch clears: "name" at 1 clears 2, and "count" at 7
     * clears 128.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "name",
        "color",
        "weight",
        "children",
        "images",
        "is_compilation",
        "count"
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "name")

    /**
     * The element type is CategoryDataResponse itself, so Moshi parses this list with that type's
     * adapter and nested children of any depth are read recursively.
     */
    private val listOfCategoryDataResponseAdapter:
            JsonAdapter<List<CategoryDataResponse>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                CategoryDataResponse::class.java
            ), emptySet(), "children"
        )

    private val listOfImageDataResponseAdapter: JsonAdapter<List<ImageDataResponse>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                ImageDataResponse::class.java
            ), emptySet(), "images"
        )

    /**
     * javaObjectType picks the boxed Boolean so the adapter can yield null. is_compilation is the
     * only field in fromJson that accepts a JSON null.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "is_compilation")

    /**
     * Holds the defaults constructor so that the reflective lookup is normally done once per
     * adapter. Volatile so that a value stored by one thread is visible to others.
     */
    @Volatile
    private var constructorRef: Constructor<CategoryDataResponse>? = null

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("CategoryDataResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): CategoryDataResponse {
        // id, weight and count start at 0 and the rest at null. These are placeholders only: a
        // field left unread keeps its mask bit set, and the defaults constructor replaces its
        // value.
        var id: Int? = 0
        var name: String? = null
        var color: String? = null
        var weight: Int? = 0
        var children: List<CategoryDataResponse>? = null
        var images: List<ImageDataResponse>? = null
        var is_compilation: Boolean? = null
        var count: Int? = 0
        // Bits 0 to 7 track the eight fields in declaration order, and all of them start set,
        // meaning not yet seen.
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
                    id = intAdapter.fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull(
                            "id",
                            "id",
                            reader
                        )
                    }
                    mask0 = mask0 and 1.inv()
                }

                1 -> {
                    name = stringAdapter.fromJson(reader)
                    if (name == null) {
                        throw Util.unexpectedNull(
                            "name",
                            "name",
                            reader
                        )
                    }
                    mask0 = mask0 and 2.inv()
                }

                2 -> {
                    color = stringAdapter.fromJson(reader)
                    if (color == null) {
                        throw Util.unexpectedNull(
                            "color",
                            "color",
                            reader
                        )
                    }
                    mask0 = mask0 and 4.inv()
                }

                3 -> {
                    weight = intAdapter.fromJson(reader)
                    if (weight == null) {
                        throw Util.unexpectedNull(
                            "weight",
                            "weight",
                            reader
                        )
                    }
                    mask0 = mask0 and 8.inv()
                }

                4 -> {
                    children = listOfCategoryDataResponseAdapter.fromJson(reader)
                    // A missing children key ends up as emptyList() through the default. An
                    // explicit null, by contrast, is rejected here with the JsonDataException
                    // built by Util.unexpectedNull.
                    if (children == null) {
                        throw Util.unexpectedNull(
                            "children",
                            "children",
                            reader
                        )
                    }
                    mask0 = mask0 and 16.inv()
                }

                5 -> {
                    images = listOfImageDataResponseAdapter.fromJson(reader)
                    if (images == null) {
                        throw Util.unexpectedNull(
                            "images",
                            "images",
                            reader
                        )
                    }
                    mask0 = mask0 and 32.inv()
                }

                6 -> {
                    // A JSON null is kept and still clears bit 64, so it counts as supplied. This
                    // gives the same result as the null default would.
                    is_compilation = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 64.inv()
                }

                7 -> {
                    count = intAdapter.fromJson(reader)
                    if (count == null) {
                        throw Util.unexpectedNull(
                            "count",
                            "count",
                            reader
                        )
                    }
                    mask0 = mask0 and 128.inv()
                }
            }
        }
        reader.endObject()
        // 0xffffff00 is -1 with the low eight bits cleared, reached only when every field was
        // read. Example: an object lacking only images leaves bit 32 set, so mask0 is 0xffffff20
        // and the reflective branch runs.
        if (mask0 == 0xffffff00.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return CategoryDataResponse(
                id = id as Int,
                name = name as String,
                color = color as String,
                weight = weight as Int,
                children = children as List<CategoryDataResponse>,
                images = images as List<ImageDataResponse>,
                is_compilation = is_compilation,
                count = count as Int
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<CategoryDataResponse> =
                this.constructorRef ?: CategoryDataResponse::class.java.getDeclaredConstructor(
                    Int::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.java,
                    List::class.java,
                    List::class.java,
                    Boolean::class.javaObjectType,
                    Int::class.java,
                    Int::class.java,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // With mask0 at 0xffffff20, the defaults constructor sees bit 32 set and uses
            // emptyList() in place of the null images argument. The final null fills the marker
            // parameter. The getDeclaredConstructor list above must mirror the eight properties
            // plus the mask and marker, or the lookup throws.
            return localConstructor.newInstance(
                id,
                name,
                color,
                weight,
                children,
                images,
                is_compilation,
                count,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: CategoryDataResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("color")
        stringAdapter.toJson(writer, value_.color)
        writer.name("weight")
        intAdapter.toJson(writer, value_.weight)
        writer.name("children")
        // The list adapter writes each child with the CategoryDataResponse adapter, so nested
        // categories are serialized recursively.
        listOfCategoryDataResponseAdapter.toJson(writer, value_.children)
        writer.name("images")
        listOfImageDataResponseAdapter.toJson(writer, value_.images)
        writer.name("is_compilation")
        // is_compilation may be null. When the writer's serializeNulls is off, the pending name is
        // dropped along with the null value.
        nullableBooleanAdapter.toJson(writer, value_.is_compilation)
        writer.name("count")
        intAdapter.toJson(writer, value_.count)
        writer.endObject()
    }
}
