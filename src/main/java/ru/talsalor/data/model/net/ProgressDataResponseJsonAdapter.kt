/*
 * Reads and writes ProgressDataResponse as JSON with Moshi. Unlike the profile adapter, it accepts
 * JSON null for every key, storing it and clearing that key's mask bit, so an explicit null
 * overrides a default while an absent key keeps it. When all three keys arrive it calls the
 * constructor directly; otherwise it uses the reflected defaults constructor, cached in
 * constructorRef.
 */
package ru.talsalor.data.model.net

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ProgressDataResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ProgressDataResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("item_id", "item_type", "position")

    /**
     * Uses the boxed Integer type so that the adapter can return null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
            "item_id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "item_type")

    private val nullablePositionResponseAdapter: JsonAdapter<PositionResponse?> =
            moshi.adapter(PositionResponse::class.java, emptySet(), "position")

    @Volatile
    private var constructorRef: Constructor<ProgressDataResponse>? = null

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("ProgressDataResponse").append(')')
    }

    public override fun fromJson(reader: JsonReader): ProgressDataResponse {
        var item_id: Int? = null
        var item_type: String? = null
        var position: PositionResponse? = null
        // Each cleared bit marks a parameter read from JSON
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // item_id
                    item_id = nullableIntAdapter.fromJson(reader)
                    // The bit is cleared even when the value is null; for example, {"item_id":
                    // null} gives mask -2, item_id null, and the defaults "" and null for the
                    // other two properties.
                    mask = mask and 1.inv()
                }

                1 -> {
                    // item_type
                    item_type = nullableStringAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }

                2 -> {
                    // position
                    position = nullablePositionResponseAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -8 is -1 with the low three bits cleared, meaning all three keys were present, possibly
        // with null values.
        return if (mask == -8) {
            // All parameters with defaults are set, invoke the constructor directly
            ProgressDataResponse(
                item_id = item_id,
                item_type = item_type,
                position = position
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
                ProgressDataResponse::class.java.getDeclaredConstructor(Int::class.javaObjectType,
                String::class.java,
                PositionResponse::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // Order matches the lookup: three values, the mask selecting defaults, and null for
            // the marker; item_id is a boxed Integer here, so a null passes through.
            localConstructor.newInstance(
                item_id,
                item_type,
                position,
                mask,
                null
            )
        }
    }

    /**
     * A null value throws; nullable properties are still handed to their nullable adapters rather
     * than skipped.
     */
    override fun toJson(writer: JsonWriter, value_: ProgressDataResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("item_id")
        nullableIntAdapter.toJson(writer, value_.item_id)
        writer.name("item_type")
        nullableStringAdapter.toJson(writer, value_.item_type)
        writer.name("position")
        nullablePositionResponseAdapter.toJson(writer, value_.position)
        writer.endObject()
    }
}
