/*
 * Reads and writes PositionHybrid as a JSON object keyed percent and updated_at, using nullable
 * Double and Long adapters from the given Moshi. Keys that are present are tracked in a bitmask.
 * When both keys appear, the constructor is called directly; otherwise a cached, reflectively
 * found default-argument constructor applies the zero defaults of PositionHybrid for the keys that
 * were missing.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * A `JsonAdapter` for [PositionHybrid] with Moshi.
 */
public class PositionHybridJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PositionHybrid>() {
    private val options: JsonReader.Options = JsonReader.Options.of("percent", "updated_at")

    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
            emptySet(), "percent")

    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
            emptySet(), "updated_at")

    @Volatile
    private var constructorRef: Constructor<PositionHybrid>? = null

    public override fun toString(): String = buildString(36) {
            append("GeneratedJsonAdapter(").append("PositionHybrid").append(')') }

    public override fun fromJson(reader: JsonReader): PositionHybrid? {
        var percent: Double? = null
        var updatedAt: Long? = null
        // Every bit starts set, and reading percent clears bit 0 and reading updated_at clears bit
        // 1. This happens even for a JSON null, so {"percent": null} yields a null percent, not
        // 0.0.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    percent = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    updatedAt = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both keys were seen: -1 with bits 0 and 1 cleared is -4.
        if (mask0 == -4) {
            return PositionHybrid(
                percent = percent,
                updated_at = updatedAt,
            )
        }
        // For {"updated_at": 5} the mask is -3, and bit 0 is still set, so this constructor
        // substitutes 0.0 for percent. The lookup is cached in the volatile field after its first
        // use.
        val localConstructor: Constructor<PositionHybrid> = this.constructorRef ?:
                PositionHybrid::class.java.getDeclaredConstructor(Double::class.javaObjectType,
                Long::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it }
        return localConstructor.newInstance(
            percent,
            updatedAt,
            mask0,
            null
        )
    }

    public override fun toJson(writer: JsonWriter, value_: PositionHybrid?) {
        // A null value is rejected here; nulls are written only when the adapter is wrapped with
        // nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("percent")
        nullableDoubleAdapter.toJson(writer, value_.percent)

        writer.name("updated_at")
        nullableLongAdapter.toJson(writer, value_.updated_at)

        writer.endObject()
    }
}
