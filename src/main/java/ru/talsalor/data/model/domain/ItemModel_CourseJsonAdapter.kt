/*
 * Reads and writes ItemModel.Course as a Moshi JSON object with the keys "year", "duration" and
 * "modules", the last being a list of ModuleModel. fromJson clears one mask bit per key read. It
 * then builds the object with the plain constructor when all three keys appeared, or otherwise
 * with a cached Kotlin default-argument constructor that fills absent fields with their defaults.
 * toJson always writes all three keys.
 */
package ru.talsalor.data.model.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class ItemModel_CourseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ItemModel.Course>() {
    private val options: JsonReader.Options = JsonReader.Options.of("year", "duration", "modules")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "year")

    private val floatAdapter: JsonAdapter<Float> =
        moshi.adapter<Float>(Float::class.java, emptySet(), "duration")

    /**
     * Built for the parameterized type List<ModuleModel>, so each element is decoded by whatever
     * adapter Moshi supplies for ModuleModel.
     */
    private val listOfModuleModelAdapter: JsonAdapter<List<ModuleModel>> =
        moshi.adapter<List<ModuleModel>>(Types.newParameterizedType(List::class.java, ModuleModel::class.java), emptySet(),
            "modules")

    @Volatile
    private var constructorRef: Constructor<ItemModel.Course>? = null


    override fun fromJson(reader: JsonReader): ItemModel.Course {
        var year: Int? = 0
        var duration: Float? = 0.0f
        // modules starts null and reaches a constructor only when "modules" was absent, through
        // the default-argument path with bit 2 still set.
        var modules: List<ModuleModel>? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    year = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("year", "year", reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    duration = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("duration", "duration", reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    // A null list throws, while an empty JSON array is accepted as an empty list.
                    modules = listOfModuleModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("modules",
                        "modules", reader)
                    mask0 = mask0 and 0x4.inv()
                }
            }
        }
        reader.endObject()
        // 0xfffffff8 has only bits 0 to 2 clear; a body with "year" and "modules" but no
        // "duration" ends at 0xfffffffa and goes to the reflective branch.
        return if (mask0 == 0xfffffff8.toInt()) {
            ItemModel.Course(
                year = year!!,
                duration = duration!!,
                modules = modules!!,
            )
        } else {
            // The erased List class matches the constructor's JVM signature, and the Int after it
            // is the default mask.
            val localConstructor: Constructor<ItemModel.Course> = this.constructorRef ?:
                ItemModel.Course::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                    Float::class.javaPrimitiveType, List::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            localConstructor.newInstance(
                year,
                duration,
                modules,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ItemModel.Course?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("year")
        intAdapter.toJson(writer, value_.year)
        writer.name("duration")
        floatAdapter.toJson(writer, value_.duration)
        writer.name("modules")
        listOfModuleModelAdapter.toJson(writer, value_.modules)
        writer.endObject()
    }

    /**
     * Capacity 38 is the exact text length: 21 + 16 + 1.
     */
    override fun toString(): String = buildString(38) {
            append("GeneratedJsonAdapter(").append("ItemModel.Course").append(')')
        }
}
